package com.obnelia.launcher.data.retroachievements

/**
 * A game summary together with its achievement count, total points and
 * achievement list.
 */
data class RaGameExtendedDto(
    val summary: RaGameSummaryDto,
    val numAchievements: Int,
    val totalPoints: Int,
    val achievements: List<RaAchievementDto>,
)
