/*
 * Pure decision helpers for the home screen view model: each one takes the current browsing,
 * platform, collection or media state and returns a value or small result type that the caller
 * applies. Only the theme helper launches work, as a coroutine in the caller's scope. The others
 * hold no state and touch no UI, so they depend only on their arguments. The strings
 * "all_collection" and "collections_platform" mark the All Games list and the collections
 * platform, and several branches change behaviour for them.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.ui.home.BrowsingLevel
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.SystemCollections
import com.obnelia.launcher.ui.home.toDualScreenGameInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/** Skips the current theme state and invalidates caches and previews on every later change. */
internal fun CoroutineScope.launchThemeOverlayInvalidation(
    themeState: Flow<Unit>,
    invalidateAllCaches: () -> Unit,
    reloadActivePlatform: () -> Unit,
    refreshBrowserPreviews: () -> Unit,
): Job = launch {
    // Dropping the first emission means the state current at subscription triggers nothing. The
    // three callbacks run in order on each later change, so the reload and the preview refresh
    // both happen after the caches are cleared.
    themeState
        .drop(1)
        .collect {
            invalidateAllCaches()
            reloadActivePlatform()
            refreshBrowserPreviews()
        }
}

/**
 * Splits updated platform ids into the active platform to refresh (kept when it was updated, or
 * always on All Games) and the remaining platforms to invalidate.
 */
internal fun buildPlatformUpdateDispatch(
    activePlatformId: String?,
    updatedPlatforms: Set<String>,
): PlatformUpdateDispatch {
    val activePlatform = activePlatformId
    val updatedPlatformIds = updatedPlatforms
    // With no updated platforms there is nothing to refresh or invalidate, and All Games is not
    // marked pending.
    if (updatedPlatformIds.isEmpty()) {
        return PlatformUpdateDispatch(
            activePlatformToRefresh = null,
            platformsToInvalidate = emptySet(),
            markAllGamesPending = false,
        )
    }

    val isAllCollection = activePlatform == "all_collection"
    // Worked cases: active "snes", updated {snes, nes} gives refresh snes, invalidate {nes},
    // pending true. Active "all_collection", updated {nes} gives refresh all_collection,
    // invalidate {nes}, pending false. Active "gba" or null gives no refresh, invalidates every
    // updated id, pending true.
    val activeToRefresh = activePlatform?.takeIf { isAllCollection || it in updatedPlatformIds }
    val inactive = if (!isAllCollection && activeToRefresh != null) {
        updatedPlatformIds - activeToRefresh
    } else {
        updatedPlatformIds
    }
    return PlatformUpdateDispatch(
        activePlatformToRefresh = activeToRefresh,
        platformsToInvalidate = inactive,
        markAllGamesPending = !isAllCollection,
    )
}

internal fun resolveActivePlatformAction(
    activePlatformId: String?,
    targetPlatformId: String,
    currentHomeUiPlatformId: String?,
): ActivePlatformAction = when {
    // Checked in order. A different active platform means switching. A matching active platform
    // that the home UI has not shown yet means waiting for its load. Otherwise the already loaded
    // surfaces are only republished.
    activePlatformId != targetPlatformId -> ActivePlatformAction.SwitchPlatform
    currentHomeUiPlatformId != targetPlatformId -> ActivePlatformAction.AwaitLoad
    else -> ActivePlatformAction.RepublishSurfaces
}

internal fun resolveCollectionGridDisplayContext(
    collections: List<UserCollection>,
    collectionIndex: Int,
): CollectionGridDisplayContext? {
    // getOrNull makes any out-of-range index, including a negative one, return null instead of
    // throwing.
    val collection = collections.getOrNull(collectionIndex) ?: return null
    return collection.toCollectionGridDisplayContext()
}

internal fun resolveCollectionExitPane(
    collections: List<UserCollection>,
    exitedCollectionId: String?,
): CollectionExitPane {
    val context = resolveCollectionDisplayContext(
        userCollections = collections,
        selectedCollectionId = exitedCollectionId,
    )
    // A null id, or an id no longer in the list, exits to the collections hub instead of a
    // collection pane.
    return if (context != null) {
        CollectionExitPane.Collection(context)
    } else {
        CollectionExitPane.CollectionsHub
    }
}

internal fun resolveCollectionDisplayContext(
    userCollections: List<UserCollection>,
    selectedCollectionId: String?,
): CollectionGridDisplayContext? {
    val collections = userCollections
    val collectionId = selectedCollectionId
    // A null selection short-circuits before the list is scanned.
    if (collectionId == null) {
        return null
    }

    // If ids repeat, the first matching collection wins.
    return collections
        .firstOrNull { it.id == collectionId }
        ?.toCollectionGridDisplayContext()
}

/**
 * Copies only the id, name, logo and background; the games of the collection are not part of the
 * display context.
 */
private fun UserCollection.toCollectionGridDisplayContext(): CollectionGridDisplayContext {
    return CollectionGridDisplayContext(
        collectionId = id,
        collectionName = name,
        logoUri = logoUri,
        backgroundUri = backgroundUri,
    )
}

internal fun resolveDualScreenGameContext(
    activePlatformId: String?,
    selectedCollectionId: String?,
    platformGames: List<GameTile>,
    selectedCollectionGames: List<GameTile>,
): DualScreenGameContext {
    // Collection games are used only on the collections platform with a collection selected. A
    // leftover collection id on any other platform still yields the platform games.
    val isCollection = activePlatformId == "collections_platform" &&
        selectedCollectionId != null
    return DualScreenGameContext(
        games = if (isCollection) selectedCollectionGames else platformGames,
        shouldClearPlatformInfo = isCollection,
    )
}

internal fun buildLaunchedGameInfo(
    gameTile: GameTile,
    platformName: String,
    activeListPlatformId: String?,
    selectedCollectionId: String? = null,
    previewController: WallAchievementsPreviewController,
): DualScreenManager.GameInfo {
    // The preview target is derived from the game and the list context it was launched from, and
    // the preview state for that target is attached to the launched game info.
    val target = WallAchievementsPreviewController.resolveTarget(
        game = gameTile,
        activeListPlatformId = activeListPlatformId,
        selectedCollectionId = selectedCollectionId,
    )
    return gameTile.toDualScreenGameInfo(
        platformName = platformName,
        raPreviewState = previewController.stateFor(target),
    )
}

/**
 * Sorts games so favorites come first, each group ordered by lowercase title.
 */
internal fun applyFavoritesFirstSort(games: List<GameTile>): List<GameTile> =
    games.sortedWith(
        compareBy<GameTile> { if (it.isFavorite) 0 else 1 }
            .thenBy { it.title.lowercase() },
    )

/**
 * Restores the active game cursor after a list refresh by matching the previous selection key
 * (ROM id and platform id). When the selected ROM is gone, the previous index is clamped to the
 * refreshed list.
 */
internal fun resolveRefreshedActiveGameIndex(
    previousIndex: Int,
    previousSelectionKey: GameSelectionKey?,
    refreshedGames: List<GameTile>,
): Int {
    // An empty list returns 0 even though no game exists there, so callers must still check for
    // emptiness.
    if (refreshedGames.isEmpty()) {
        return 0
    }

    if (previousSelectionKey != null) {
        // Both the ROM id and the platform id must match, so the same ROM id under another
        // platform is not treated as the previous selection.
        val matchedIndex = refreshedGames.indexOfFirst {
            it.id == previousSelectionKey.romId && it.platformId == previousSelectionKey.platformId
        }
        if (matchedIndex >= 0) {
            return matchedIndex
        }
    }

    // Example: previous index 7, ROM gone, 5 games left, so the cursor lands on 4.
    return previousIndex.coerceIn(0, refreshedGames.lastIndex)
}

/** Coerces an active-game index to the list bounds; the floor of 0 guards against an empty list. */
internal fun coerceActiveGameIndex(index: Int, lastIndex: Int): Int {
    val floor = 0
    // Example: an empty list gives lastIndex -1, which is raised to 0, so the range is 0..0 and
    // the result is 0 instead of an invalid range.
    return index.coerceIn(floor, lastIndex.coerceAtLeast(floor))
}

/**
 * Collection id to attach for the wall preview; only set while browsing the collections platform.
 */
internal fun resolveWallPreviewCollectionId(
    activeListPlatformId: String,
    selectedCollectionId: String?,
): String? =
    selectedCollectionId.takeIf { activeListPlatformId == "collections_platform" }

internal fun resolveDualScreenPlatformName(
    primaryPlatformId: String,
    primaryPlatformName: String?,
    focusedPlatformName: String?,
): String? = when {
    // An explicit primary name wins, then the focused platform name, then a fixed label for All
    // Games. Any other platform without names yields null.
    primaryPlatformName != null -> primaryPlatformName
    focusedPlatformName != null -> focusedPlatformName
    primaryPlatformId == "all_collection" -> "All Games"
    else -> null
}

/**
 * The fast path is taken whenever primary platform info exists, and always for All Games, which
 * the name resolver labels without that info.
 */
internal fun shouldUseFastDualScreenPath(
    primaryPlatformInfoAvailable: Boolean,
    platformId: String,
): Boolean = primaryPlatformInfoAvailable || platformId == "all_collection"

internal fun resolveSessionRestorePlan(
    rawBrowsingLevel: BrowsingLevel,
    rawBrowsingPlatformId: String?,
    rawActivePlatformId: String?,
    restoreIndex: Int,
    effectiveGamesLastIndex: Int,
    allGames: List<GameTile>,
    currentPlatformId: String?,
    totalGameCount: Int,
    collectionId: String?,
    collectionGames: List<GameTile>,
): SessionRestorePlan {
    val browsingLevel = rawBrowsingLevel
    val browsingPlatformId = rawBrowsingPlatformId
    val activePlatformId = rawActivePlatformId
    val storedActiveGameIndex = restoreIndex
    val effectiveCurrentGamesLastIndex = effectiveGamesLastIndex
    val games = allGames
    // The origin prefers the browsing id, while the display prefers the active id. Example:
    // browsing "snes" with active null gives "snes" for both; browsing "snes" with active "nes"
    // gives origin snes and display nes.
    val originPlatformId = browsingPlatformId ?: activePlatformId
    val restoredDisplayPlatformId = activePlatformId ?: browsingPlatformId
    // The stored index is clamped to the current effective list, so a shrunken list cannot restore
    // an out-of-range cursor.
    val restoredIndex = coerceActiveGameIndex(
        index = storedActiveGameIndex,
        lastIndex = effectiveCurrentGamesLastIndex,
    )
    val shouldRehydrateGameContext = browsingLevel == BrowsingLevel.Games
    return SessionRestorePlan(
        browsingLevel = browsingLevel,
        browsingPlatformId = browsingPlatformId,
        activePlatformId = activePlatformId,
        clampedActiveGameIndex = restoredIndex,
        games = games,
        currentPlatformId = currentPlatformId,
        totalGameCount = totalGameCount,
        shouldSeedCache = currentPlatformId != null && games.isNotEmpty(),
        collectionId = collectionId,
        collectionGames = collectionGames,
        dualScreenPlatformId = restoredDisplayPlatformId,
        platformInfoSyncId = restoredDisplayPlatformId,
        musicFocusInputPlatformId = originPlatformId,
        dualScreenGameAction = when (browsingLevel) {
            // On the platform level the dual screen drops its active game; on the games level it
            // publishes it again.
            BrowsingLevel.Platforms -> RehydrateDualScreenGameAction.ClearActiveGame
            BrowsingLevel.Games -> RehydrateDualScreenGameAction.PublishActiveGame
        },
        refreshBackgroundMedia = shouldRehydrateGameContext,
    )
}

/**
 * System collections map to null, so they never select platform music.
 */
internal fun resolveMusicPlatformId(platformId: String?): String? =
    platformId?.takeUnless(SystemCollections::isSystemCollection)

/**
 * Music focus is cleared whenever the active game is not published, and also on the collections
 * platform while no collection is open.
 */
internal fun shouldClearMusicFocus(
    publishActiveGame: Boolean,
    platformId: String?,
    collectionId: String?,
): Boolean = !publishActiveGame ||
    (
        platformId == "collections_platform" &&
            collectionId == null
        )

/**
 * Surfaces are published only on the games level and only while neither exit transition is being
 * prepared.
 */
internal fun shouldPublishActiveGameSurfaces(
    browsingLevel: BrowsingLevel,
    isPreparingExitToPlatforms: Boolean,
    isPreparingExitFromCollection: Boolean,
): Boolean = browsingLevel == BrowsingLevel.Games &&
    !isPreparingExitToPlatforms &&
    !isPreparingExitFromCollection

/**
 * Only the collections platform needs its platform info restored on exit.
 */
internal fun shouldRestoreCollectionsPlatformInfoOnExit(activePlatformId: String?): Boolean =
    activePlatformId == "collections_platform"

internal fun decideDualScreenBackgroundWrite(
    mediaUri: String?,
    hasPublishedDualScreenBackground: Boolean,
): DualScreenBackgroundWrite {
    // A non-null URI is always sent and marks a background as published. A null URI is sent only
    // when one was published before, so the first clear goes through and the flag resets. Example:
    // published true, then null gives propagate true; a second null gives propagate false.
    if (mediaUri != null) {
        return DualScreenBackgroundWrite(propagate = true, hasPublishedAfter = true)
    }
    return DualScreenBackgroundWrite(
        propagate = hasPublishedDualScreenBackground,
        hasPublishedAfter = false,
    )
}

/**
 * Indices within two steps of the current one (excluding it) that fall inside the list.
 */
internal fun adjacentPrefetchIndices(currentIndex: Int, size: Int): List<Int> = listOf(
    currentIndex - 2,
    currentIndex - 1,
    currentIndex + 1,
    currentIndex + 2,
).filter { it in 0 until size }

/**
 * Picks the background URI for the dual-screen wall. A game-theme background always wins;
 * otherwise the global background is used when enabled and set, then the manual background,
 * and finally the global background.
 */
internal fun resolveSyncBackgroundUri(
    themedBg: String?,
    useGlobal: Boolean,
    globalBg: String?,
    manualBg: String?,
): String? = themedBg
    ?: globalBg.takeIf { useGlobal }
    ?: manualBg
    ?: globalBg

/**
 * Background media is cleared only when fanart, screenshot and video are all switched off.
 */
internal fun shouldClearBackgroundMedia(
    useFanart: Boolean,
    useScreenshot: Boolean,
    useVideo: Boolean,
): Boolean = !useFanart && !useScreenshot && !useVideo
