/*
 * Holds one game record decoded by Moshi, which nests the cover, genre, company, artwork and
 * screenshot models.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json

data class IgdbGame(
    val id: Long,
    val name: String,
    val summary: String? = null,
    val cover: IgdbCover? = null,
    @Json(name = "first_release_date")
    val firstReleaseDate: Long? = null,
    val genres: List<IgdbGenre>? = null,
    @Json(name = "involved_companies")
    val involvedCompanies: List<IgdbInvolvedCompany>? = null,
    val artworks: List<IgdbArtwork>? = null,
    val screenshots: List<IgdbScreenshot>? = null
)
