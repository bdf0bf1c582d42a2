package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json

/** One SteamGridDB autocomplete hit. */
data class GameSearchResult(
    @Json(name = "id")       val id: Int,
    @Json(name = "name")     val name: String,
    @Json(name = "verified") val verified: Boolean? = null,
)
