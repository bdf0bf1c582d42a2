/*
 * Records a user's game rank and score; rank and player total are nullable.
 */
package com.obnelia.launcher.data.retroachievements

data class RaUserGameRankDto(
    val username: String,
    val gameId: Int,
    val rank: Int?,
    val totalPlayers: Int?,
    val totalScore: Int,
    val lastAwardEpochMillis: Long?
)
