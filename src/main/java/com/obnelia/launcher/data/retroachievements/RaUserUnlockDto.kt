/*
 * One unlocked achievement with nullable softcore and hardcore earn times in epoch milliseconds.
 */
package com.obnelia.launcher.data.retroachievements

data class RaUserUnlockDto(
    val raAchievementId: Int,
    val dateEarnedSoftcoreEpochMillis: Long?,
    val dateEarnedHardcoreEpochMillis: Long?
)
