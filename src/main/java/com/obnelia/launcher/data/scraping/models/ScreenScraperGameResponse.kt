package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Root response wrapper for game scraping
 */
@JsonClass(generateAdapter = true)
data class ScreenScraperGameResponse(
    @Json(name = "response")
    val response: ScreenScraperGameData?
)
