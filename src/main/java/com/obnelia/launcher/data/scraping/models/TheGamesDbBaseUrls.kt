package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Base URLs of the image sizes TheGamesDB offers.
 */
@JsonClass(generateAdapter = true)
data class TheGamesDbBaseUrls(
    @Json(name = "original") val original: String,
    @Json(name = "small") val small: String,
    @Json(name = "thumb") val thumb: String,
    @Json(name = "cropped_center_thumb") val croppedCenterThumb: String,
    @Json(name = "medium") val medium: String,
    @Json(name = "large") val large: String,
)
