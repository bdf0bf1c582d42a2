package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Data response data structure
 */
@JsonClass(generateAdapter = true)
data class TheGamesDbPlatformImagesData(
    @Json(name = "count") val count: Int = 0,
    @Json(name = "base_url") val baseUrl: TheGamesDbBaseUrls?,
    @Json(name = "images") val images: Map<String, List<TheGamesDbPlatformImage>>?
)
