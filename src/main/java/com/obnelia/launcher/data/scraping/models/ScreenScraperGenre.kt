/*
 * Moshi model for a genre: a required string id plus an optional list of localized names read from
 * "noms".
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ScreenScraperGenre(
    @Json(name = "id") val id: String,
    @Json(name = "noms") val names: List<ScreenScraperGenreName>? = null
)
