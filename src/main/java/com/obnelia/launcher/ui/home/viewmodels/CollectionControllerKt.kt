/*
 * Computes, without changing its inputs, what a collection-membership event does to the open
 * collection's grid, counts, previews and recently-removed records. A removal of a loaded tile
 * records the tile with its grid and preview positions under a CollectionGameKey. A later add for
 * the same key uses that record to put the tile back. The returned delta tells the caller which
 * record to store, consume or clear first, and which collection's cache to clear.
 */
@file:JvmName("CollectionControllerKt")

package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.events.DataEvent
import com.obnelia.launcher.ui.home.GameTile

/**
 * Applies a collection-membership change to the open collection grid, or returns an unhandled
 * delta when the event does not touch the open collection.
 */
internal fun computeInlineCollectionMembershipDelta(
    event: DataEvent.CollectionGamesChanged,
    selectedCollectionId: String?,
    selectedGames: List<GameTile>,
    counts: Map<String, Int>,
    previews: Map<String, List<GameTile>>,
    recentlyRemoved: Map<CollectionGameKey, RemovedCollectionGame>,
    previewLimit: Int,
    recentlyRemovedMaxSize: Int,
): InlineCollectionMembershipDelta {
    // A malformed event (missing identity/membership fields) is a no-op.
    val romId = event.romId ?: return InlineCollectionMembershipDelta(handled = false)
    val platformId = event.platformId ?: return InlineCollectionMembershipDelta(handled = false)
    val wasAdded = event.wasAdded ?: return InlineCollectionMembershipDelta(handled = false)
    val collectionId = event.collectionId
    // Events for any collection other than the open one are left unhandled.
    if (selectedCollectionId != collectionId) return InlineCollectionMembershipDelta(handled = false)
    // Tiles match on both id and platform, the same pair that CollectionGameKey uses, so equal
    // romIds on other platforms are not touched.
    val matchesResidentTile: (GameTile) -> Boolean = { it.id == romId && it.platformId == platformId }

    if (!wasAdded) {
        val residentIndex = selectedGames.indexOfFirst(matchesResidentTile)
        if (residentIndex < 0) {
            // The ROM is not in the loaded grid, so there is nothing to remove inline.
            return InlineCollectionMembershipDelta(handled = false)
        }
        val removedTile = selectedGames[residentIndex]
        val previousPreview = previews[collectionId].orEmpty()
        val residentPreviewIndex = previousPreview.indexOfFirst(matchesResidentTile)
        val recordKey = CollectionGameKey(collectionId, romId, platformId)
        val updatedGames = selectedGames.toMutableList().apply { removeAt(residentIndex) }
        // Without a stored count, the loaded list size stands in, and the result never drops below
        // zero: a missing count with 3 loaded tiles gives 2, and a stored 0 stays 0.
        val currentCount = counts[collectionId] ?: selectedGames.size
        val nextCount = (currentCount - 1).coerceAtLeast(0)
        val updatedCounts = counts + (collectionId to nextCount)
        // The preview is filtered and not index-removed, so a tile missing from the preview leaves
        // it unchanged apart from the trim to previewLimit.
        val updatedPreview = previousPreview.filterNot(matchesResidentTile)
        return InlineCollectionMembershipDelta(
            handled = true,
            selectedGames = updatedGames,
            counts = updatedCounts,
            previews = previews + (collectionId to updatedPreview.take(previewLimit)),
            recordRemoved = recordKey to RemovedCollectionGame(
                tile = removedTile,
                selectedIndex = residentIndex,
                previewIndex = residentPreviewIndex,
            ),
            clearRecentlyRemovedFirst = recentlyRemoved.size >= recentlyRemovedMaxSize,
            clearCacheForCollectionId = collectionId,
        )
    }

    val recordKey = CollectionGameKey(collectionId, romId, platformId)
    // Without a removal record there is no tile to insert, so the add counts as handled only when
    // the tile is already in the grid.
    val inlineUndo = recentlyRemoved[recordKey]
        ?: return InlineCollectionMembershipDelta(
            handled = selectedGames.any(matchesResidentTile),
        )

    if (selectedGames.any(matchesResidentTile)) {
        // The tile is already in the grid, so only the record is consumed; this keeps a later add
        // from inserting it a second time.
        return InlineCollectionMembershipDelta(
            handled = true,
            consumeRemovedKey = recordKey,
        )
    }

    // Put the tile back at its former position, clamped into the current list.
    val insertionIndex = inlineUndo.selectedIndex.coerceIn(0, selectedGames.size)
    val currentPreview = previews[collectionId].orEmpty()
    val updatedPreview = restoreCollectionPreview(
        current = currentPreview,
        matches = matchesResidentTile,
        removedInfo = inlineUndo,
        previewLimit = previewLimit,
    )
    // For example, a recorded index of 5 with 3 loaded tiles inserts at 3, the end of the list.
    val updatedGames = selectedGames.toMutableList().apply { add(insertionIndex, inlineUndo.tile) }
    val currentCount = counts[collectionId] ?: selectedGames.size
    val nextCount = currentCount + 1
    val updatedCounts = counts + (collectionId to nextCount)
    return InlineCollectionMembershipDelta(
        handled = true,
        selectedGames = updatedGames,
        counts = updatedCounts,
        previews = previews + (collectionId to updatedPreview),
        consumeRemovedKey = recordKey,
        clearCacheForCollectionId = collectionId,
    )
}

/**
 * A tile that was in the preview goes back at its recorded index, clamped; one that was not is
 * appended only when there is room. With previewLimit 3 and preview [A, B, C], previewIndex 0
 * gives [X, A, B], while previewIndex -1 leaves [A, B, C].
 */
private fun restoreCollectionPreview(
    current: List<GameTile>,
    matches: (GameTile) -> Boolean,
    removedInfo: RemovedCollectionGame,
    previewLimit: Int,
): List<GameTile> {
    // Any existing copy is dropped first, so the restored tile appears only once.
    val updated = current.filterNot(matches).toMutableList()
    if (removedInfo.previewIndex >= 0 || updated.size < previewLimit) {
        val insertAt = if (removedInfo.previewIndex >= 0) {
            removedInfo.previewIndex.coerceIn(0, updated.size)
        } else {
            updated.size
        }
        updated.add(insertAt, removedInfo.tile)
    }
    return updated.take(previewLimit)
}
