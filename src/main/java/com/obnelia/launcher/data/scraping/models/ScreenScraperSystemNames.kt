package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Alternative names for a system.
 */
@JsonClass(generateAdapter = true)
data class ScreenScraperSystemNames(
    @Json(name = "nom_eu") val nameEu: String? = null,
    @Json(name = "nom_us") val nameUs: String? = null,
    @Json(name = "nom_recalbox") val nameRecalbox: String? = null,
    @Json(name = "nom_retropie") val nameRetropie: String? = null
)
