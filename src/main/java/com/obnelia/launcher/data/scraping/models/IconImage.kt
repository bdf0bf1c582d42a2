package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json

/** One SteamGridDB icon image. */
data class IconImage(
    @Json(name = "id")     val id: Int,
    @Json(name = "url")    val url: String,
    @Json(name = "thumb")  val thumb: String,
    @Json(name = "width")  val width: Int,
    @Json(name = "height") val height: Int,
    @Json(name = "author") val author: Author? = null,
    @Json(name = "style")  val style: String? = null,
)
