/*
 * Decides which titles feed the alphabet scroller and whether they are complete. A selected
 * collection always wins. Otherwise a source exists only when the displayed platform is the active
 * one. Readiness comes from comparing the visible titles against the total game count.
 */
package com.obnelia.launcher.ui.home

fun resolveAlphabetScrollSource(
    currentPlatformId: String?,
    activePlatformId: String?,
    isPlatformLoading: Boolean,
    visibleGames: List<GameTile>,
    totalGameCount: Int,
    selectedCollectionId: String?,
    selectedCollectionGames: List<GameTile>,
    userCollectionIds: Set<String> = emptySet(),
    gameSortOrder: GameSortOrder = GameSortOrder.Alphabetical
): AlphabetScrollSource? {
    // A selected collection takes precedence: its games' titles drive the scroll source.
    if (selectedCollectionId != null) {
        val titles = selectedCollectionGames.map { it.title }
        return AlphabetScrollSource(
            titles = titles,
            isReady = true,
            shouldLoadAllGames = false
        )
    }

    // Returns no source when no platform is active or the displayed platform differs from the
    // active one.
    if (activePlatformId == null || currentPlatformId != activePlatformId) {
        return null
    }

    val titles = visibleGames.map { it.title }
    // Example: 40 of 100 titles visible and not loading gives isReady false and shouldLoadAllGames
    // true. With total 0 and no titles, isReady is true and nothing is loaded.
    val isReady = !isPlatformLoading && titles.size >= totalGameCount
    val shouldLoadAllGames = !isPlatformLoading &&
        totalGameCount > 0 &&
        titles.size < totalGameCount

    // The favorites prefix follows the wheel's segmentation strategy for the active platform.
    val strategy = WheelSegmentationStrategy.forSortOrder(
        order = gameSortOrder,
        sortAppliesToActive = SystemCollections.sortAppliesToPlatform(
            activePlatformId, userCollectionIds
        )
    )

    return AlphabetScrollSource(
        titles = titles,
        isReady = isReady,
        shouldLoadAllGames = shouldLoadAllGames,
        favoritesPrefixCount = strategy.favoritesPrefixCount(visibleGames)
    )
}
