package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Inner data block of a TheGamesDB response.
 *
 * @property count Number of results.
 * @property games List of games.
 */
@JsonClass(generateAdapter = true)
data class TheGamesDbGamesData(
    @Json(name = "count") val count: Int,
    @Json(name = "games") val games: List<TheGamesDbGame>?,
)
