/*
 * Pairs a ScreenScraper text with its "langue" value; either field may be absent and then defaults
 * to null.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ScreenScraperText(
    @Json(name = "langue") val language: String? = null,
    @Json(name = "text")   val text: String? = null
)
