/*
 * An achievement id with optional, separate softcore and hardcore earned times.
 */
package com.obnelia.launcher.data.entities

data class RaUserAchievement(
    val raAchievementId: Int,
    val dateEarnedSoftcore: Long? = null,
    val dateEarnedHardcore: Long? = null,
)
