package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The API wraps the systems data inside a "response" object.
 */
@JsonClass(generateAdapter = true)
data class ScreenScraperSystemsListResponse(
    @Json(name = "response") val response: ScreenScraperSystemsData?
)
