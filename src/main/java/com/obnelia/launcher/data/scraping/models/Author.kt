package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json

/** The uploader of a SteamGridDB image. */
data class Author(
    @Json(name = "name")    val name: String? = null,
    @Json(name = "steam64") val steam64: String? = null,
    @Json(name = "avatar")  val avatar: String? = null,
)
