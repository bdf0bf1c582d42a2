package com.obnelia.launcher.data.retroachievements

/**
 * A game summary together with its achievement count, total points and
 * achievement list.
 */
internal data class RaGameExtendedDto(
    val summary: RaGameSummaryDto,
    val numAchievements: Int,
    val totalPoints: Int,
    val achievements: List<RaAchievementDto>,
)
