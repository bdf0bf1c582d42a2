/*
 * Models each stage of a RetroAchievements test: not started, running, succeeded with the username
 * and point totals, or failed with a reason.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.retroachievements.RaFailureReason

sealed class RetroAchievementsTestState {
    data object Idle : RetroAchievementsTestState()
    data object Testing : RetroAchievementsTestState()
    data class Success(val username: String, val totalPoints: Int, val softcorePoints: Int) : RetroAchievementsTestState()
    data class Failure(val reason: RaFailureReason) : RetroAchievementsTestState()
}
