package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Inner data structure containing user info and game info
 */
@JsonClass(generateAdapter = true)
data class ScreenScraperGameData(
    @Json(name = "ssuser")
    val user: ScreenScraperUser? = null,
    @Json(name = "jeu")
    val game: ScreenScraperGame? = null
)
