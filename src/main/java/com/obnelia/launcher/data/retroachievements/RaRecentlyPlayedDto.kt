/*
 * Immutable record of one recently played game with achievement counts.
 */
package com.obnelia.launcher.data.retroachievements

/**
 * Console name, icon and last play time are nullable.
 */
data class RaRecentlyPlayedDto(
    val gameId: Int,
    val title: String,
    val consoleId: Int,
    val consoleName: String?,
    val imageIcon: String?,
    val numAchieved: Int,
    val numAchievedHardcore: Int,
    val numPossibleAchievements: Int,
    val lastPlayedEpochMillis: Long?
)
