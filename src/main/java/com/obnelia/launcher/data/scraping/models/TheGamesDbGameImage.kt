/*
 * Holds one image record, with resolution optional, plus helpers that read width and height from
 * the resolution text.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TheGamesDbGameImage(
    @Json(name = "id")
    val id: Int,

    @Json(name = "type")
    val type: String,

    @Json(name = "filename")
    val filename: String,

    @Json(name = "resolution")
    val resolution: String? = null
) {
    /**
     * Splitting "1920x1080" on "x" gives 1920 here and 1080 in heightOrNull. A missing,
     * non-numeric or absent part yields null.
     */
    fun widthOrNull(): Int? {
        return resolution?.split("x")?.getOrNull(0)?.toIntOrNull()
    }

    fun heightOrNull(): Int? {
        return resolution?.split("x")?.getOrNull(1)?.toIntOrNull()
    }
}
