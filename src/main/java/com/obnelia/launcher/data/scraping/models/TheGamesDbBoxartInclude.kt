package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Boxart block of a response: the `base_url` sizes plus an optional map of boxart lists.
 */
@JsonClass(generateAdapter = true)
data class TheGamesDbBoxartInclude(
    @Json(name = "base_url") val baseUrl: TheGamesDbBaseUrls,
    @Json(name = "data") val data: Map<String, List<TheGamesDbBoxart>>?,
)
