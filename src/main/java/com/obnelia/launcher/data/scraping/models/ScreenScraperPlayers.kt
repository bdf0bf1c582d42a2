/*
 * Holds an optional text string from JSON, null by default.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ScreenScraperPlayers(
    @Json(name = "text")
    val text: String? = null,
)
