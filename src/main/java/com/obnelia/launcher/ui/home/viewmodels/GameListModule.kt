/*
 * Keeps a per-platform games cache in step with game update events and passes refreshes and
 * snapshots to a host. An update clears the changed platform's cache entry. It then either reloads
 * the active list in place through the host or drops the all-games aggregate. Other calls clear
 * fixed collection keys, or seed and read cached lists and counts.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.events.DataEvent
import com.obnelia.launcher.events.GameUpdateType
import com.obnelia.launcher.ui.home.GameTile

class GameListModule(
    private val cache: PlatformGamesCache,
    private val host: HomeGameListController.Host,
) {
    /**
     * Favorite toggles go to this controller, which shares the same cache and host.
     */
    private val favorites = HomeGameListController(cache, host)

    fun onFavoriteChanged(event: DataEvent.GameUpdated) {
        favorites.handleFavoriteChanged(event)
    }

    fun onGameUpdatedListInvalidation(event: DataEvent.GameUpdated, isVisualChange: Boolean) {
        val activePlatformId = host.activePlatformId
        // Example: with "recent_collection" active, a LAST_LAUNCHED update from any platform or
        // any visual change triggers a refresh; a null active id never does.
        val shouldRefresh = activePlatformId != null &&
            (activePlatformId == event.platformId ||
                activePlatformId == "all_collection" ||
                (activePlatformId == "recent_collection" && event.updateType == GameUpdateType.LAST_LAUNCHED) ||
                (
                    isVisualChange &&
                        (activePlatformId == "favorites_collection" || activePlatformId == "recent_collection")
                    )
                )

        invalidateGamesEntry(event.platformId)

        if (shouldRefresh) {
            host.refreshGamesPreservingPosition(
                requireNotNull(activePlatformId) { "activePlatform should be non-null when shouldRefresh is true" }
            )
        } else {
            // When the visible list is not reloaded, only the all-games aggregate is cleared.
            invalidateAllGamesAggregate()
        }
    }

    fun invalidateSystemCollectionsForVisualChange() {
        cache.clear("favorites_collection")
        cache.clear("recent_collection")
    }

    fun invalidateRecentlyPlayedGames() {
        cache.clear("recent_collection")
    }

    fun invalidateGamesEntry(platformId: String) {
        cache.clear(platformId)
    }

    fun invalidateAllGamesAggregate() {
        cache.clear("all_collection")
    }

    fun seedGamesSnapshot(platformId: String, games: List<GameTile>, totalCount: Int) {
        cache.updateGames(platformId, games)
        cache.updateCount(platformId, totalCount)
    }

    fun cachedGames(platformId: String): List<GameTile>? =
        cache.getGames(platformId)

    fun cachedCount(platformId: String): Int? =
        cache.getCount(platformId)

    fun publishGamesSnapshot(games: List<GameTile>, platformId: String, totalCount: Int) {
        host.publishGamesSnapshot(games, platformId, totalCount)
    }
}
