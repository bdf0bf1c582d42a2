/*
 * Describes a system entry by an optional "id", a "noms" names object and a "medias" list, and
 * each of them defaults to null when absent.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ScreenScraperSystemEntry(
    @Json(name = "id")
    val id: String? = null,
    @Json(name = "noms")
    val names: ScreenScraperSystemNames? = null,
    @Json(name = "medias")
    val medias: List<ScreenScraperMedia>? = null
)
