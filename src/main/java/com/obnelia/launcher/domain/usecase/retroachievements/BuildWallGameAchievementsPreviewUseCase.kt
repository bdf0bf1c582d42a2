/*
 * Produces the achievements preview for a wall entry, or null when there is nothing to show.
 */
package com.obnelia.launcher.domain.usecase.retroachievements

import com.obnelia.launcher.data.repositories.RetroAchievementsRepository
import com.obnelia.launcher.ui.home.WallGameAchievementsPreview
import com.obnelia.launcher.ui.home.viewmodels.WallPreviewCacheEntry
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class BuildWallGameAchievementsPreviewUseCase @Inject constructor(
    private val repo: RetroAchievementsRepository,
) {
    internal operator fun invoke(entry: WallPreviewCacheEntry?): WallGameAchievementsPreview? {
        // Null comes back for a missing entry, for a set whose total is zero or below, and while
        // the repository reports it is not configured.
        if (entry == null || entry.progress.total <= 0) return null
        if (!repo.isConfiguredNow()) return null
        return WallGameAchievementsPreview(
            progress = entry.progress,
            latestUnlock = entry.latestUnlock,
        )
    }
}
