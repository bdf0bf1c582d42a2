package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.events.GameUpdateType

private val BrowserPreviewAggregatePlatformIds = setOf(
    "all_collection",
    "favorites_collection",
    "recent_collection",
)

fun browserPreviewRefreshTargetsForGameUpdate(
    platformId: String,
    updateType: GameUpdateType,
): Set<String> =
    when (updateType) {
        GameUpdateType.FAVORITE_CHANGED ->
            setOf(platformId, "favorites_collection")

        // A launch changes recency and can reorder favorites and all games, so all three
        // aggregates refresh along with the platform.
        GameUpdateType.LAST_LAUNCHED ->
            setOf(platformId, "recent_collection", "favorites_collection", "all_collection")

        GameUpdateType.COVER_ART_CHANGED,
        GameUpdateType.OVERLAY_CHANGED,
        GameUpdateType.LOGO_CHANGED,
        GameUpdateType.HIDDEN,
        -> browserPreviewPlatformAndAggregateTargets(platformId)

        else -> emptySet()
    }

fun browserPreviewRefreshTargetsForPlatformUpdates(
    updatedPlatformIds: Set<String>,
): Set<String> {
    // Empty input returns nothing, not even the aggregate targets.
    if (updatedPlatformIds.isEmpty()) return emptySet()
    val targets = mutableSetOf<String>()
    for (platformId in updatedPlatformIds) {
        // collections_platform is never a target itself; its updates refresh only the aggregate
        // collections.
        if (platformId != "collections_platform") {
            targets.add(platformId)
        }
    }
    targets.addAll(BrowserPreviewAggregatePlatformIds)
    return targets
}

/**
 * Every result includes all three aggregate ids, even when platformId is collections_platform.
 */
private fun browserPreviewPlatformAndAggregateTargets(platformId: String): Set<String> =
    buildSet {
        if (platformId != "collections_platform") {
            add(platformId)
        }
        addAll(BrowserPreviewAggregatePlatformIds)
    }
