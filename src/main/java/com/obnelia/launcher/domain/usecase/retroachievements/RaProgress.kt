package com.obnelia.launcher.domain.usecase.retroachievements

/**
 * Unlock counts and points for a RetroAchievements game.
 *
 * @property highestAward the highest award tier reached, or `null` when none.
 */
data class RaProgress(
    val raGameId: Int,
    val earned: Int,
    val earnedHardcore: Int,
    val total: Int,
    val pointsEarned: Int,
    val pointsTotal: Int,
    val highestAward: HighestAward?
) {
    /**
     * Reordering these constants changes their ordinals and so their compareTo results.
     */
    enum class HighestAward { BEATEN_SOFTCORE, BEATEN_HARDCORE, COMPLETED, MASTERED }
}
