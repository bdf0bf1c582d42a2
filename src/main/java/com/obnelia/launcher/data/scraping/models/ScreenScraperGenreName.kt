/*
 * Moshi model for one localized genre name; both language and text may be absent.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ScreenScraperGenreName(
    @Json(name = "langue") val language: String? = null,
    @Json(name = "text") val text: String? = null
)
