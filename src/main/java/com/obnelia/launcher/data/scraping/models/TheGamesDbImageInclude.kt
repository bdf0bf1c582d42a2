package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The `include` block of a TheGamesDB response carrying image data.
 *
 * @property baseUrl Base URL configuration.
 * @property data Map of string keys to lists of image objects.
 */
@JsonClass(generateAdapter = true)
data class TheGamesDbImageInclude(
    @Json(name = "base_url") val baseUrl: TheGamesDbBaseUrls,
    @Json(name = "data") val data: Map<String, List<TheGamesDbGameImage>>?,
)
