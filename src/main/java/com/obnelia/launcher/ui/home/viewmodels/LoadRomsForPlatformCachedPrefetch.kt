package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.GameTile

// Cached-render path: waits for the cover prefetch of the cached games.
internal class LoadRomsForPlatformCachedPrefetch(
    private val controller: PlatformLoadingController,
    private val cachedGames: List<GameTile>,
) {
    suspend fun invoke() {
        // Suspends until covers for the cached games are prefetched before the cached path
        // continues.
        controller.coverPrefetch.awaitPrefetchCovers(cachedGames)
    }
}
