package com.obnelia.launcher.data.dao

/**
 * Achievement totals of one ROM's linked RetroAchievements set: how many achievements and points
 * the set holds and how many of them are earned.
 */
data class RaProgressSnapshotRow(
    val romId: String,
    val platformId: String,
    val raGameId: Int,
    val totalAchievements: Int,
    val totalPoints: Int,
    val earnedAchievements: Int,
    val earnedHardcore: Int,
    val pointsEarned: Int
)
