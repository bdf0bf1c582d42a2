package com.obnelia.launcher.data.entities

/**
 * Per-game metadata from RetroAchievements, keyed by RA game ID.
 */
data class RaGameCache(
    val raGameId: Int,
    // RA fields
    val title: String,
    val raConsoleId: Int,
    val iconPath: String? = null,
    val numAchievements: Int,
    val totalPoints: Int,
    val developer: String? = null,
    val publisher: String? = null,
    val genre: String? = null,
    val released: String? = null,     // release date
    // Set classification
    val parentGameId: Int? = null,
    val setType: RaSetType = RaSetType.UNKNOWN,
    val setTypeConfidence: RaSetTypeConfidence = RaSetTypeConfidence.UNKNOWN,
    val lastSetMetadataRefreshedAt: Long? = null,
    // Per-user progress
    val userEarnedAchievements: Int? = null,
    val userEarnedHardcore: Int? = null,
    val userPointsEarned: Int? = null,
    val userHighestAward: String? = null,
    val userProgressLastRefreshedAt: Long? = null,
    val lastRefreshedAt: Long
)
