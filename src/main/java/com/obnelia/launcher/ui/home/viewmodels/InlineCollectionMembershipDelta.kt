/*
 * Holds the result of an inline collection membership change: whether it was handled, plus
 * optional replacement selection, counts, previews and cache or removal bookkeeping.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.GameTile

/**
 * Every field except handled defaults to null or false, so unset fields carry nothing.
 */
internal data class InlineCollectionMembershipDelta(
    val handled: Boolean,
    val selectedGames: List<GameTile>? = null,
    val counts: Map<String, Int>? = null,
    val previews: Map<String, List<GameTile>>? = null,
    val recordRemoved: Pair<CollectionGameKey, RemovedCollectionGame>? = null,
    val clearRecentlyRemovedFirst: Boolean = false,
    val consumeRemovedKey: CollectionGameKey? = null,
    val clearCacheForCollectionId: String? = null,
)
