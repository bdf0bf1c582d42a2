/*
 * Holds a search reply's optional "ssuser" object and "jeux" game list, and either defaults to
 * null when absent.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ScreenScraperSearchData(
    @Json(name = "ssuser") val user: ScreenScraperUser? = null,
    @Json(name = "jeux") val games: List<ScreenScraperGameBasic>? = null
)
