package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.RaPreviewState
import com.obnelia.launcher.ui.home.WallGameAchievementsPreview

/**
 * Turns the RetroAchievements progress cached for a list surface into the preview state shown for
 * one game on the wall and on the secondary display. Every input is a lambda, so the state is read
 * when a preview is asked for.
 */
internal class WallAchievementsPreviewController(
    private val isConfigured: () -> Boolean,
    private val lookupEntry: (romId: String, platformId: String) -> WallPreviewCacheEntry?,
    private val isLoadedForPlatform: (platformId: String) -> Boolean,
    private val buildPreview: (WallPreviewCacheEntry?) -> WallGameAchievementsPreview?,
) {
    /** A game and the list surface whose progress cache holds its entry. */
    data class Target(val romId: String, val platformId: String)

    /**
     * Hidden without a target or without an account; Pending until the surface's progress has
     * loaded; then Ready when the game has achievements, else Hidden.
     */
    fun stateFor(target: Target?): RaPreviewState {
        if (target == null || !isConfigured()) return RaPreviewState.Hidden
        if (!isLoadedForPlatform(target.platformId)) return RaPreviewState.Pending
        val preview = buildPreview(lookupEntry(target.romId, target.platformId))
            ?: return RaPreviewState.Hidden
        return RaPreviewState.Ready(preview)
    }

    companion object {
        /**
         * The progress cache is filled per list surface (see [raRefreshTargets]): inside the
         * collections platform that is the selected collection, elsewhere the active list's
         * platform, falling back to the game's own platform.
         */
        fun resolveTarget(
            game: GameTile?,
            activeListPlatformId: String?,
            selectedCollectionId: String?,
        ): Target? {
            if (game == null) return null
            val surfaceId = if (activeListPlatformId == "collections_platform" && selectedCollectionId != null) {
                selectedCollectionId
            } else {
                activeListPlatformId ?: game.platformId
            } ?: return null
            return Target(game.id, surfaceId)
        }
    }
}
