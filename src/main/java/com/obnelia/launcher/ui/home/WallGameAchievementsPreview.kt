package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.retroachievements.RetroAchievementsUiState

/**
 * The slice of [RetroAchievementsUiState] the wall-game renderer needs for the achievements panel.
 */
data class WallGameAchievementsPreview(
    val progress: RaProgressSummary,
    val latestUnlock: RetroAchievementsUiState.LatestUnlock? = null,
)
