/*
 * Holds a smaller game record with only id, names and a region short name, which
 * ScreenScraperGameBasicJsonAdapter decodes.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ScreenScraperGameBasic(
    @Json(name = "id") val id: String,
    @Json(name = "noms") val names: List<ScreenScraperName>? = null,
    @Json(name = "regionshortname") val regionShortName: String? = null
) {
    /**
     * Uses the same region preference as ScreenScraperGame.bestName; if one changes, the other
     * should change with it.
     */
    val bestName: String get() = names?.firstOrNull { it.region == "ss" }?.text 
        ?: names?.firstOrNull { it.region == "wor" }?.text
        ?: names?.firstOrNull { it.region == "us" }?.text
        ?: names?.firstOrNull { it.region == "eu" }?.text
        ?: names?.firstOrNull()?.text
        ?: "Unknown"
}
