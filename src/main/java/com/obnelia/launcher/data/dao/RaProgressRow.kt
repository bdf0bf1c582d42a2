package com.obnelia.launcher.data.dao

/**
 * One achievement of a game with its points and, when unlocked, the softcore and hardcore unlock
 * times.
 */
data class RaProgressRow(
    val raAchievementId: Int,
    val points: Int,
    val dateEarnedSoftcore: Long?,
    val dateEarnedHardcore: Long?
)
