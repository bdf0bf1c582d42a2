package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Platform Images returned by TheGamesDB
 *
 */
@JsonClass(generateAdapter = true)
data class TheGamesDbPlatformImagesResponse(
    @Json(name = "code") val code: Int,
    @Json(name = "status") val status: String,
    @Json(name = "data") val data: TheGamesDbPlatformImagesData?,
    @Json(name = "remaining_monthly_allowance") val remainingMonthlyAllowance: Int? = null
)
