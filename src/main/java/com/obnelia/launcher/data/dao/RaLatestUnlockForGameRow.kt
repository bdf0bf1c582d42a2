/*
 * Holds one unlocked achievement for a game, with its epoch-millisecond unlock time and a hardcore
 * flag.
 */
package com.obnelia.launcher.data.dao

data class RaLatestUnlockForGameRow(
    val raGameId: Int,
    val raAchievementId: Int,
    val title: String,
    val description: String,
    val points: Int,
    val badgeName: String,
    val unlockedAtEpochMillis: Long,
    val hardcore: Boolean
)
