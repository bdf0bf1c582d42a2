package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// Root wrapper
@JsonClass(generateAdapter = true)
data class TheGamesDbResponse(
    @Json(name = "code")   val code: Int,
    @Json(name = "status") val status: String,
    @Json(name = "data")   val data: TheGamesDbGamesData?,
    @Json(name = "include")val include: TheGamesDbInclude?,
    @Json(name = "remaining_monthly_allowance") val remainingMonthlyAllowance: Int? = null
)
