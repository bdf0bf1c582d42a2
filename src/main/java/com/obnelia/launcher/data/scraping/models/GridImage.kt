package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * One SteamGridDB grid (cover) image. Same shape as HeroImage.
 */
@JsonClass(generateAdapter = true)
data class GridImage(
    @Json(name = "id")     val id: Int,
    @Json(name = "url")    val url: String,
    @Json(name = "thumb")  val thumb: String,
    @Json(name = "width")  val width: Int,
    @Json(name = "height") val height: Int,
    @Json(name = "author") val author: Author? = null,
    @Json(name = "style")  val style: String? = null,
    @Json(name = "notes")  val notes: String? = null,
)
