/*
 * Models one game record from the ScreenScraper service's JSON, using Moshi to map its French keys
 * to Kotlin property names. Only id is required, and every other field is null when its key is
 * absent. bestName turns the list of names for each region into a single title to display.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// Game detail response models
@JsonClass(generateAdapter = true)
data class ScreenScraperGame(
    @Json(name = "id") val id: String,
    @Json(name = "romid") val romId: String? = null,
    @Json(name = "noms") val names: List<ScreenScraperName>? = null,
    @Json(name = "systeme") val system: ScreenScraperSystem? = null,
    @Json(name = "medias") val medias: List<ScreenScraperMedia>? = null,
    @Json(name = "synopsis") val synopsis: List<ScreenScraperText>? = null,
    @Json(name = "genres") val genres: List<ScreenScraperGenre>? = null,
    @Json(name = "editeur") val publisher: ScreenScraperPublisher? = null,
    @Json(name = "developpeur") val developer: ScreenScraperDeveloper? = null,
    @Json(name = "joueurs") val players: ScreenScraperPlayers? = null,
    @Json(name = "dates") val dates: List<ScreenScraperDate>? = null
) {
    /**
     * The first name tagged "ss" wins, then "wor", "us" and "eu", then the first name of any
     * region; for example, names tagged eu "A" and us "B" give "B". Null or empty names yield
     * "Unknown".
     */
    val bestName: String get() = names?.firstOrNull { it.region == "ss" }?.text 
        ?: names?.firstOrNull { it.region == "wor" }?.text
        ?: names?.firstOrNull { it.region == "us" }?.text
        ?: names?.firstOrNull { it.region == "eu" }?.text
        ?: names?.firstOrNull()?.text
        ?: "Unknown"
}
