package com.obnelia.launcher.ui.home.retroachievements

/**
 * Reports the id of [achievement] to [onAchievementFocused].
 */
internal class FocusAchievementAction(
    private val onAchievementFocused: (Int) -> Unit,
    private val achievement: RetroAchievementsUiState.Achievement
) : () -> Unit {
    /**
     * The id comes from the achievement captured at construction, so a different achievement needs
     * a new instance.
     */
    override fun invoke() = onAchievementFocused(achievement.id)
}
