/*
 * Turns a platform id into a context and uses it to fetch item counts and game tiles, sending each
 * kind of platform to its own repository or use-case query. Call context first: getTotalCount,
 * getPreviewTiles and getTiles all branch on its kind and reuse its id and disc-part flag.
 * Previews try favorite tiles first and fall back to the first page from getTiles when none come
 * back.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.data.repository.UserCollectionRepository
import com.obnelia.launcher.domain.usecase.GetHomeDataUseCase
import com.obnelia.launcher.ui.home.GameSortOrder
import com.obnelia.launcher.ui.home.GameTile

internal class PlatformGamesLoader(
    private val getHomeDataUseCase: GetHomeDataUseCase,
    private val romRepository: RomRepository,
    private val userCollectionRepository: UserCollectionRepository,
    private val appSettingsRepository: AppSettingsRepository
) {
    internal data class PlatformContext(
        val id: String,
        val kind: PlatformKind,
        val hideDiscParts: Boolean
    )

    enum class PlatformKind {
        All, Favorites, RecentlyPlayed, UserCollection, Regular
    }

    /**
     * The three fixed ids are checked before collection membership, so a user collection with one
     * of those ids is treated as the built-in kind. A non-null override replaces the stored
     * hide-multi-disc setting.
     */
    fun context(platformId: String, userCollectionIds: Set<String>, hideDiscPartsOverride: Boolean? = null): PlatformContext {
        val kind = when {
            platformId == "all_collection" -> PlatformKind.All
            platformId == "favorites_collection" -> PlatformKind.Favorites
            platformId == "recent_collection" -> PlatformKind.RecentlyPlayed
            userCollectionIds.contains(platformId) -> PlatformKind.UserCollection
            else -> PlatformKind.Regular
        }
        return PlatformContext(
            id = platformId,
            kind = kind,
            hideDiscParts = hideDiscPartsOverride ?: appSettingsRepository.hideMultiDiscParts.value
        )
    }

    suspend fun getTotalCount(context: PlatformContext): Int = when (context.kind) {
        PlatformKind.All -> romRepository.countVisibleAll(context.hideDiscParts)
        PlatformKind.Favorites -> romRepository.countFavorites()
        // Capped at 20 to match getTiles, which loads at most 20 recently played tiles whatever
        // the limit or offset.
        PlatformKind.RecentlyPlayed -> romRepository.countRecentlyPlayed().coerceAtMost(20)
        PlatformKind.UserCollection -> userCollectionRepository.countGamesInCollection(context.id)
        PlatformKind.Regular -> romRepository.countVisibleForPlatform(context.id, context.hideDiscParts)
    }

    suspend fun getPreviewTiles(context: PlatformContext, limit: Int): List<GameTile> = when (context.kind) {
        PlatformKind.All -> getHomeDataUseCase.getFavoriteGameTilesChunk(limit, 0).ifEmpty { getTiles(context, limit, 0) }
        // Uses the platform's favorite tiles when there are any, otherwise the first page of the
        // platform's own listing.
        PlatformKind.Regular -> getHomeDataUseCase.getFavoriteGameTilesForPlatformChunk(context.id, limit).ifEmpty { getTiles(context, limit, 0) }
        else -> getTiles(context, limit, 0).take(limit)
    }

    suspend fun getTiles(context: PlatformContext, limit: Int, offset: Int): List<GameTile> {
        // The sort order is read on every call rather than stored in the context, so a changed
        // setting applies to the next page that is fetched.
        val favoritesFirst = appSettingsRepository.gameSortOrder.value == GameSortOrder.FavoritesFirst
        return when (context.kind) {
            PlatformKind.All -> getHomeDataUseCase.getAllGameTilesChunk(
                limit = limit,
                offset = offset,
                hideMultiDiscParts = context.hideDiscParts,
                favoritesFirst = favoritesFirst
            )
            PlatformKind.Favorites -> getHomeDataUseCase.getFavoriteGameTilesChunk(limit, offset)
            // Ignores limit and offset, so every page request gets the same list of up to 20
            // tiles.
            PlatformKind.RecentlyPlayed -> getHomeDataUseCase.getRecentlyPlayedGameTiles(20)
            PlatformKind.UserCollection -> getHomeDataUseCase.getUserCollectionGameTilesChunk(context.id, limit, offset)
            PlatformKind.Regular -> getHomeDataUseCase.getGameTilesChunk(
                platformId = context.id,
                limit = limit,
                offset = offset,
                hideMultiDiscParts = context.hideDiscParts,
                favoritesFirst = favoritesFirst
            )
        }
    }
}
