package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Single boxart asset for a game.
 *
 * `resolution` has the form `WIDTHxHEIGHT` and may be missing; [width]/[height] fall back
 * to default values when it is absent or can't be parsed.
 */
@JsonClass(generateAdapter = true)
data class TheGamesDbBoxart(
    @Json(name = "id") val id: Int,
    @Json(name = "type") val type: String,
    @Json(name = "side") val side: String,
    @Json(name = "filename") val filename: String,
    @Json(name = "resolution") val resolution: String? = null,
) {
    /**
     * "600x900" gives 600 here and 900 for height. "600" gives no height, and a non-numeric part
     * gives null.
     */
    fun widthOrNull(): Int? = resolution?.split("x")?.getOrNull(0)?.toIntOrNull()

    fun heightOrNull(): Int? = resolution?.split("x")?.getOrNull(1)?.toIntOrNull()

    /**
     * Each side falls back on its own. For "x900", width is 600 by fallback and height is 900.
     */
    val width: Int get() = widthOrNull() ?: FALLBACK_WIDTH

    val height: Int get() = heightOrNull() ?: FALLBACK_HEIGHT

    companion object {
        private const val FALLBACK_WIDTH = 600
        private const val FALLBACK_HEIGHT = 900
    }
}
