/*
 * Holds an optional region and text pair read from JSON, both null by default.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ScreenScraperName(
    @Json(name = "region")
    val region: String? = null,
    @Json(name = "text")
    val text: String? = null,
)
