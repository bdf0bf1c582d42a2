/*
 * Derives a percentage and the mastered and completed flags from the stored unlock counts.
 */
package com.obnelia.launcher.ui.home

/**
 * RetroAchievements unlock progress for a game.
 */
data class RaProgressSummary(
    val raGameId: Int,
    val earned: Int,
    val earnedHardcore: Int,
    val total: Int,
    val pointsEarned: Int,
    val pointsTotal: Int,
) {
    /**
     * Integer division truncates, so 7 of 9 gives 77, and a zero total gives 0.
     */
    val percent: Int get() = if (total > 0) (earned * 100) / total else 0
    val isMastered: Boolean get() = total > 0 && earnedHardcore == total
    val isCompleted: Boolean get() = total > 0 && earned == total
}
