package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** One platform image from TheGamesDB; resolution has the form `WIDTHxHEIGHT`. */
@JsonClass(generateAdapter = true)
data class TheGamesDbPlatformImage(
    @Json(name = "id") val id: Int,
    @Json(name = "type") val type: String,
    @Json(name = "filename") val filename: String,
    @Json(name = "resolution") val resolution: String? = null,
) {
    fun widthOrNull(): Int? = resolution?.split("x")?.getOrNull(0)?.toIntOrNull()

    fun heightOrNull(): Int? = resolution?.split("x")?.getOrNull(1)?.toIntOrNull()
}
