/*
 * Moshi-decoded shape of one achievement entry, with each property bound to its JSON key through
 * @Json.
 */
package com.obnelia.launcher.data.retroachievements

import com.squareup.moshi.Json

/**
 * Every property is nullable, so an absent or null JSON key leaves null here; both earn dates stay
 * raw strings, with no parsing in this type.
 */
internal data class RawAchievement(
    @Json(name = "ID") val id: Long?,
    @Json(name = "Title") val title: String?,
    @Json(name = "Description") val description: String?,
    @Json(name = "Points") val points: Long?,
    @Json(name = "TrueRatio") val trueRatio: Long?,
    @Json(name = "BadgeName") val badgeName: String?,
    @Json(name = "DisplayOrder") val displayOrder: Long?,
    @Json(name = "Type") val type: String?,
    @Json(name = "Author") val author: String?,
    @Json(name = "NumAwarded") val numAwarded: Long?,
    @Json(name = "NumAwardedHardcore") val numAwardedHardcore: Long?,
    @Json(name = "DateEarned") val dateEarned: String?,
    @Json(name = "DateEarnedHardcore") val dateEarnedHardcore: String?,
)
