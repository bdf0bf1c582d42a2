package com.obnelia.launcher.data.retroachievements

/** An achievement recently unlocked by a RetroAchievements user. */
data class RaRecentAchievementDto(
    val dateEpochMillis: Long,
    val hardcore: Boolean,
    val achievementId: Int,
    val title: String,
    val description: String,
    val badgeName: String,
    val points: Int,
    val trueRatio: Int = 0,
    val author: String?,
    val gameId: Int,
    val gameTitle: String,
    val gameIcon: String?,
    val consoleName: String?,
)
