/*
 * Immutable record of a user's achievement and point progress in one game.
 */
package com.obnelia.launcher.data.retroachievements

data class RaUserGameProgressDto(
    val raGameId: Int,
    val earnedAchievements: Int,
    val earnedHardcore: Int,
    val totalAchievements: Int,
    val pointsEarned: Int,
    val totalPoints: Int,
)
