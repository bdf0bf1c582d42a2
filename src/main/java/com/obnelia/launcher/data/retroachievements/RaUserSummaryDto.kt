/*
 * Immutable profile summary of a user, with point totals, optional rank and status fields, and a
 * list of recently played games.
 */
package com.obnelia.launcher.data.retroachievements

data class RaUserSummaryDto(
    val username: String,
    val userPic: String?,
    val memberSinceEpochMillis: Long?,
    val totalPoints: Int,
    val totalSoftcorePoints: Int,
    val totalTruePoints: Int,
    val rank: Int?,
    val totalRanked: Int?,
    val motto: String?,
    val status: String?,
    val lastGameId: Int?,
    val richPresenceMsg: String?,
    val recentlyPlayed: List<RaRecentlyPlayedDto>
)
