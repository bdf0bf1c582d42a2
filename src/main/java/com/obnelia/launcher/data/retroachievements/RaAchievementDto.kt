package com.obnelia.launcher.data.retroachievements

/** One achievement row. */
data class RaAchievementDto(
    val id: Int,
    val title: String,
    val description: String,
    val points: Int,
    val trueRatio: Int,
    val badgeName: String,
    val displayOrder: Int,
    val type: String?,
    val author: String?,
    val numAwarded: Int?,
    val numAwardedHardcore: Int?,
)
