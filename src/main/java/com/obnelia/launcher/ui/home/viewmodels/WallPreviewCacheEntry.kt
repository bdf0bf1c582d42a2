/*
 * Holds a cached wall preview: RetroAchievements progress plus the latest unlock, which may be
 * absent.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.RaProgressSummary
import com.obnelia.launcher.ui.home.retroachievements.RetroAchievementsUiState

data class WallPreviewCacheEntry(
    val progress: RaProgressSummary,
    val latestUnlock: RetroAchievementsUiState.LatestUnlock?
)
