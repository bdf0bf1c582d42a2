/*
 * Composes one search result row for a lazy list: the entry at the given index is cast to a
 * GameTile and passed to a SearchResultRow wired to launch, options, favorite and focus callbacks.
 * Shared states pass through it: uiState supplies platform names and the current sort,
 * focusedResultIndex receives the last row to gain focus, and firstRowPresence tracks row zero in
 * composition. Focus requesters link row zero and the row at restoreFocusIndex to focus requests
 * made outside.
 */
package com.obnelia.launcher.ui.home.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.OverlayPainterCache
import com.obnelia.launcher.ui.home.viewmodels.SearchViewModel.SearchUiState
import com.obnelia.launcher.ui.home.viewmodels.SearchViewModel

internal class SearchOverlayItem(
    private val items: List<*>,
    private val overlayCache: OverlayPainterCache,
    private val onLaunchGame: (GameTile) -> Unit,
    private val viewModel: SearchViewModel,
    private val onOpenGameOptions: (GameTile) -> Unit,
    private val firstRowFocusRequester: FocusRequester,
    private val restoreFocusIndex: Int,
    private val restoredRowFocusRequester: FocusRequester,
    private val firstRowPresence: MutableState<Int>,
    private val uiState: State<SearchUiState>,
    private val lastInputWasTouch: MutableState<Boolean>,
    private val focusedResultIndex: MutableState<Int>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Any entry that is not a GameTile makes this cast throw.
        val tile = items[i] as GameTile
        if (i == 0) {
            // Counts how many first rows are currently composed.
            DisposableEffect(Unit) {
                // Adds one when row zero enters composition and removes it on dispose, so the
                // count goes from 0 to 1 and back to 0.
                firstRowPresence.value += 1
                object : DisposableEffectResult {
                    override fun dispose() {
                        firstRowPresence.value -= 1
                    }
                }
            }
        }
        // Null when the tile has no platformId or platformNames has no entry for it.
        val platformName = tile.platformId
            ?.let { id -> uiState.value.platformNames[id] }
        // A long press saves the index in the view model before the options callback runs; a click
        // launches without saving anything.
        SearchResultRow(
            tile = tile,
            systemLabel = platformName,
            sort = uiState.value.sort,
            cache = overlayCache,
            isSelected = lastInputWasTouch.value,
            onFocused = {
                focusedResultIndex.value = i
            },
            onClick = {
                onLaunchGame(tile)
            },
            onOpenOptions = {
                viewModel.saveFocusedResultIndex(i)
                onOpenGameOptions(tile)
            },
            onToggleFavorite = {
                viewModel.onToggleFavorite(tile)
            },
            modifier = Modifier
                .then(
                    if (i == 0) Modifier.focusRequester(firstRowFocusRequester) else Modifier,
                )
                .then(
                    if (i == restoreFocusIndex) {
                        // If restoreFocusIndex is 0, row zero carries both requesters.
                        Modifier.focusRequester(restoredRowFocusRequester)
                    } else {
                        Modifier
                    },
                ),
        )
    }
}
