package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.HomeUiState
import kotlin.math.max

/**
 * Decides whether the home view-model needs to load all games for a platform and how much
 * additional data it must fetch.
 */
object LoadAllGamesPlanner {
    /** Whether loading all games for [requestedPlatformId] is needed. */
    fun shouldLoadAllGames(
        requestedPlatformId: String,
        currentState: HomeUiState,
        cachedGames: List<GameTile>?,
        cachedTotalCount: Int?,
    ): Boolean {
        if (currentState.currentPlatformId != requestedPlatformId) return false
        if (currentState.isPlatformLoading) return false
        // A cached total takes precedence over the total held in the state.
        val trackedTotal = cachedTotalCount ?: currentState.totalGameCount
        val trackedLoadedCount = max(cachedGames?.size ?: 0, currentState.games.size)
        // A total of zero counts as unknown, so loading proceeds; e.g. a total of 100 with 100
        // loaded skips it.
        if (trackedTotal > 0 && trackedLoadedCount >= trackedTotal) return false
        return true
    }

    /**
     * Games already known locally for the full-load: the cached games when present,
     * otherwise the currently displayed games when it is the same platform.
     */
    fun seedGamesForFullLoad(
        requestedPlatformId: String,
        cachedGames: List<GameTile>?,
        currentState: HomeUiState,
    ): List<GameTile> =
        when {
            // A non-null cache wins even when it is empty.
            cachedGames != null -> cachedGames
            currentState.currentPlatformId == requestedPlatformId -> currentState.games
            else -> emptyList()
        }

    /**
     * How many additional games must be fetched after the already loaded ones, or null
     * when nothing remains.
     */
    fun remainderFetchLimit(totalCount: Int, loadedCount: Int): Int? {
        // E.g. 120 total with 50 loaded gives 70; a zero or negative remainder returns null.
        val remainingCount = totalCount - loadedCount
        return if (remainingCount > 0) remainingCount else null
    }
}
