/*
 * Holds one game record read from JSON, with @Json mapping snake_case keys to properties. Only id
 * and game_title are required; every other field defaults to null when absent. Developers, genres
 * and publishers are lists of numeric ids.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TheGamesDbGame(
    @Json(name = "id")
    val id: Int,

    @Json(name = "game_title")
    val gameTitle: String,

    @Json(name = "release_date")
    val releaseDate: String? = null,

    @Json(name = "platform")
    val platform: Int? = null,

    @Json(name = "region_id")
    val regionId: Int? = null,

    @Json(name = "developers")
    val developers: List<Int>? = null,

    @Json(name = "genres")
    val genres: List<Int>? = null,

    @Json(name = "publishers")
    val publishers: List<Int>? = null
)
