/*
 * Holds one unlocked achievement with its epoch-millisecond unlock time and hardcore flag, without
 * a game id.
 */
package com.obnelia.launcher.data.dao

data class RaLatestUnlockRow(
    val raAchievementId: Int,
    val title: String,
    val description: String,
    val points: Int,
    val badgeName: String,
    val unlockedAtEpochMillis: Long,
    val hardcore: Boolean
)
