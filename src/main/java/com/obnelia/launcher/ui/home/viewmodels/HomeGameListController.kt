package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.events.DataEvent
import com.obnelia.launcher.ui.home.GameSortOrder
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.HomeUiState
import com.obnelia.launcher.ui.home.SystemCollections
import com.obnelia.launcher.ui.home.browse.ExternalIndexReason

/**
 * Owns the favorite-change handling workflow for [HomeViewModel].
 * Coordinates cache updates, visible-game list mutations, active-game index preservation,
 * favorites-first re-sorting, and total-count management when a game is
 * favorited or unfavorited.
 */
class HomeGameListController(
    private val platformCache: PlatformGamesCache,
    private val host: Host
) {
    fun handleFavoriteChanged(event: DataEvent.GameUpdated) {
        // Favorites collection depends on the favorite flag in every source list. Invalidate it
        // regardless of which branch below handles the source platform update.
        platformCache.clear("favorites_collection")

        // Extract the favorite status from the event
        val isFavorite = event.favoriteStatus

        // Without a known status the lists cannot be patched in place, so fall back to a reload or
        // a cache invalidation.
        if (isFavorite == null) {
            refreshFavoriteChangeWithUnknownStatus(event)
            return
        }

        // Update cached lists first so later reloads start from correct data either way
        updateFavoriteFlagInCachedLists(
            romId = event.romId,
            platformId = event.platformId,
            isFavorite = isFavorite
        )

        // Then update the currently visible in-memory list to avoid full reloads
        updateVisibleGamesForFavoriteChange(
            romId = event.romId,
            platformId = event.platformId,
            isFavorite = isFavorite
        )
    }

    private fun refreshFavoriteChangeWithUnknownStatus(event: DataEvent.GameUpdated) {
        val activePlatformId = host.activePlatformId
        // The all and favorites collections can show a game from any platform, so an event while
        // one of them is active counts as visible.
        val isVisiblePlatformEvent = activePlatformId != null && (
            activePlatformId == event.platformId ||
                activePlatformId == "all_collection" ||
                activePlatformId == "favorites_collection"
            )

        if (isVisiblePlatformEvent) {
            host.refreshGamesPreservingPosition(
                requireNotNull(activePlatformId) {
                    "activePlatform should be non-null when shouldRefresh is true"
                }
            )
        } else {
            // Not on screen, so drop the stale caches and let the next visit reload them.
            host.invalidatePlatformAndAllGames(event.platformId)
        }
    }

    /**
     * Update isFavorite flag in cached game lists without triggering disk reloads.
     */
    private fun updateFavoriteFlagInCachedLists(
        romId: String?,
        platformId: String?,
        isFavorite: Boolean
    ) {
        val favoritesFirst = host.gameSortOrder == GameSortOrder.FavoritesFirst
        val userCollectionIds = host.userCollectionIds

        // The Favorites cache was already cleared in handleFavoriteChanged, so skip it here.
        platformCache.keys()
            .toList()
            .forEach { cachedPlatformId ->
                if (cachedPlatformId == "favorites_collection") return@forEach
                val games = platformCache.getGames(cachedPlatformId) ?: return@forEach

                val updatedGames = updateFavoriteInList(games, romId, platformId, isFavorite)
                // updateFavoriteInList returns the same instance when nothing changed, so
                // untouched lists are neither re-sorted nor rewritten.
                if (updatedGames !== games) {
                    val sortedGames = if (
                        favoritesFirst &&
                        SystemCollections.sortAppliesToPlatform(cachedPlatformId, userCollectionIds)
                    ) {
                        applyFavoritesFirstSort(updatedGames)
                    } else {
                        updatedGames
                    }
                    platformCache.updateGames(cachedPlatformId, sortedGames)
                }
            }
    }

    /**
     * Update isFavorite flag in the currently displayed games list.
     * Updates only the single game tile instead of mutating the entire list.
     */
    private fun updateVisibleGamesForFavoriteChange(
        romId: String?,
        platformId: String?,
        isFavorite: Boolean
    ) {
        val favoritesFirst = host.gameSortOrder == GameSortOrder.FavoritesFirst
        val userCollectionIds = host.userCollectionIds
        val state = host.homeUiState
        if (state.currentPlatformId == null) return
        val originalActiveIndex = host.activeGameIndex
        // Recorded before the list changes: whether the cursor sits on the changed game, so it can
        // follow that game after a re-sort.
        val shouldFollowFavoriteMove = state.games.getOrNull(originalActiveIndex)
            ?.let { tile ->
                tile.id == romId && tile.platformId == platformId
            } ?: false

        // In the favorites collection an unfavorite removes the tile; elsewhere only the flag
        // flips.
        val updatedGames = if (state.currentPlatformId == "favorites_collection") {
            updateFavoritesListForFavoriteChange(state.games, romId, platformId, isFavorite)
        } else {
            updateFavoriteInList(state.games, romId, platformId, isFavorite)
        }

        if (updatedGames !== state.games) {
            // The favorites collection is never re-sorted by this rule.
            val shouldApplyFavoritesFirst = favoritesFirst &&
                state.currentPlatformId != "favorites_collection" &&
                SystemCollections.sortAppliesToPlatform(state.currentPlatformId, userCollectionIds)

            val sortedGames = if (shouldApplyFavoritesFirst) {
                applyFavoritesFirstSort(updatedGames)
            } else {
                updatedGames
            }

            // In the favorites collection the total follows the updated list size; elsewhere
            // it stays unchanged. The state must still be current so unrelated background
            // updates cannot be carried backward.
            val newTotalGameCount = if (state.currentPlatformId == "favorites_collection") {
                sortedGames.size  // Update to match the actual favorites list size
            } else {
                state.totalGameCount
            }
            val updatedTotalGameCount = newTotalGameCount

            // Compare-and-set against the snapshot taken above: if anything replaced the state
            // meanwhile, keep the newer state rather than overwrite it.
            host.updateHomeUiState { current ->
                if (current !== state) {
                    current
                } else {
                    current.copy(
                        games = sortedGames,
                        totalGameCount = updatedTotalGameCount
                    )
                }
            }

            if (state.currentPlatformId == "favorites_collection") {
                host.setTotalGameCount(sortedGames.size)
                // Keep the cursor in range after a removal: with 5 tiles and index 4, removing one
                // gives index 3; an empty list gives 0.
                val clampedNewIndex = host.activeGameIndex.coerceAtMost((sortedGames.size - 1).coerceAtLeast(0))
                host.setActiveGameIndexExternally(clampedNewIndex, ExternalIndexReason.ListMutation)
            }

            if (shouldApplyFavoritesFirst) {
                host.publishGamesSnapshot(sortedGames, state.currentPlatformId, updatedTotalGameCount)
                if (shouldFollowFavoriteMove) {
                    // A re-sort can move the changed tile, so its new position is looked up rather
                    // than assumed.
                    val updatedIndex = sortedGames.indexOfFirst { tile ->
                        tile.id == romId && tile.platformId == platformId
                    }
                    // -1 means the tile is no longer in the list; an unchanged index needs no
                    // external move.
                    if (updatedIndex >= 0 && updatedIndex != host.activeGameIndex) {
                        host.setActiveGameIndexExternally(updatedIndex, ExternalIndexReason.ListMutation)
                    }
                }
            }
        }
    }

    /**
     * Helper to update favorite flag in a list of games.
     * Returns the same list if no matching game is found.
     */
    private fun updateFavoriteInList(
        games: List<GameTile>,
        romId: String?,
        platformId: String?,
        isFavorite: Boolean
    ): List<GameTile> {
        // Matches on both ids, so a null platformId only matches tiles whose platformId is also
        // null; only the first match is updated.
        val index = games.indexOfFirst { it.id == romId && it.platformId == platformId }
        // Returning the same instance when the tile is absent or already has the flag is how
        // callers detect that nothing changed.
        return if (index >= 0 && games[index].isFavorite != isFavorite) {
            games.toMutableList().also { list ->
                list[index] = list[index].copy(isFavorite = isFavorite)
            }
        } else {
            games
        }
    }

    /**
     * Helper to handle favorites list specifically.
     * If unfavoriting, removes the game from the list.
     * If favoriting, updates the flag in place.
     */
    private fun updateFavoritesListForFavoriteChange(
        games: List<GameTile>,
        romId: String?,
        platformId: String?,
        isFavorite: Boolean
    ): List<GameTile> {
        val index = games.indexOfFirst { it.id == romId && it.platformId == platformId }
        // Favoriting a game absent from this list does not add it; the collection cache was
        // already cleared for a later reload.
        if (index < 0) return games

        return if (isFavorite) {
            // Just favorited - ensure flag is set
            updateFavoriteInList(games, romId, platformId, true)
        } else {
            // Unfavorited - remove from the favorites collection
            games.toMutableList().also { list ->
                list.removeAt(index)
            }
        }
    }

    /**
     * Access to the game-list state and operations this controller needs.
     */
    interface Host {
        val gameSortOrder: GameSortOrder
        val userCollectionIds: Set<String>
        val activePlatformId: String?
        val activeGameIndex: Int
        val homeUiState: HomeUiState

        fun publishGamesSnapshot(games: List<GameTile>, platformId: String, totalCount: Int)
        fun invalidatePlatformAndAllGames(platformId: String)
        fun refreshGamesPreservingPosition(platformId: String)
        fun setActiveGameIndexExternally(index: Int, reason: ExternalIndexReason)
        fun setTotalGameCount(count: Int)
        fun updateHomeUiState(transform: (HomeUiState) -> HomeUiState)
    }
}
