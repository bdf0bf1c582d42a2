package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json

/**
 * JSON key "text" maps to name, as in ScreenScraperPublisher.
 */
data class ScreenScraperDeveloper(
    @Json(name = "id")
    val id: String? = null,
    @Json(name = "text")
    val name: String? = null,
)
