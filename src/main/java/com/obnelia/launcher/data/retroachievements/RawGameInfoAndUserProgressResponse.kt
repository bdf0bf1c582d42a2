package com.obnelia.launcher.data.retroachievements

import com.squareup.moshi.Json

// --- Raw Game Info And User Progress Response DTOs ---
internal data class RawGameInfoAndUserProgressResponse(
    @Json(name = "ID") val id: Long?,
    @Json(name = "Title") val title: String?,
    @Json(name = "ConsoleID") val consoleId: Any?,
    @Json(name = "ConsoleName") val consoleName: String?,
    @Json(name = "ImageIcon") val imageIcon: String?,
    @Json(name = "Developer") val developer: String?,
    @Json(name = "Publisher") val publisher: String?,
    @Json(name = "Genre") val genre: String?,
    @Json(name = "Released") val released: String?,
    @Json(name = "ParentGameID") val parentGameId: Long?,
    @Json(name = "NumAchievements") val numAchievements: Long?,
    @Json(name = "NumAwardedToUser") val numAwardedToUser: Long?,
    @Json(name = "NumAwardedToUserHardcore") val numAwardedToUserHardcore: Long?,
    @Json(name = "UserCompletion") val userCompletion: String?,
    @Json(name = "UserCompletionHardcore") val userCompletionHardcore: String?,
    @Json(name = "HighestAwardKind") val highestAwardKind: String?,
    @Json(name = "HighestAwardDate") val highestAwardDate: String?,
    @Json(name = "Achievements") val achievements: Map<String, RawAchievement>?
)
