package com.obnelia.launcher.ui.home.retroachievements

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.input.InputModeManager

import com.obnelia.launcher.data.preferences.GameAchievementsViewMode
import com.obnelia.launcher.ui.home.gameoptions.safeRequestFocus

/**
 * Scrolls the achievements grid or list so the selected achievement (or the first one when
 * nothing is selected) is in view. Once the next frame has passed, it moves keyboard focus to
 * that achievement, but only when [selectedAchievementId] is set or the first tile owns the
 * default focus.
 */
internal suspend fun scrollToSelectedAchievement(
    currentSelectedId: Int?,
    achievementIds: List<Int>,
    viewMode: GameAchievementsViewMode,
    headerOffset: Int,
    iconsGridState: LazyGridState,
    listColumns: Int,
    listColumnState: LazyListState,
    selectedAchievementId: Int?,
    firstTileOwnsDefaultFocus: Boolean,
    inputModeManager: InputModeManager,
    iconMinTileSizePx: Int,
    ringExtentScaledPx: Int,
    firstId: Int?,
    defaultFocusRequester: FocusRequester,
    focusRequesters: Map<Int, FocusRequester>,
) {
    // Falls back to the first achievement; with an empty list this returns without scrolling or
    // focusing.
    val selectedId = currentSelectedId ?: achievementIds.firstOrNull() ?: return
    val selectedIndex = achievementIds.indexOf(selectedId)
    // An id missing from the list ends here, so no focus request is made either.
    if (selectedIndex < 0) return
    when (viewMode) {
        GameAchievementsViewMode.ICONS -> {
            // Grid items sit after the header items, e.g. achievement 4 with headerOffset 1 is
            // lazy item 5.
            val lazyIndex = selectedIndex + headerOffset
            val isVisible = iconsGridState.layoutInfo.visibleItemsInfo
                .any { it.index == lazyIndex }
            if (!isVisible) {
                val buffer = currentFocusBufferPx(
                    state = iconsGridState,
                    minTileSizePx = iconMinTileSizePx,
                    ringExtentScaledPx = ringExtentScaledPx,
                    headerItems = headerOffset,
                )
                // The negative offset places the tile buffer pixels below the top edge, not flush
                // against it.
                iconsGridState.scrollToItem(lazyIndex, -buffer)
            }
        }
        GameAchievementsViewMode.LIST -> {
            // Each list row holds listColumns achievements, e.g. index 7 with 3 columns is row 2.
            val row = selectedIndex / listColumns
            val lazyIndex = row + headerOffset
            val isVisible = listColumnState.layoutInfo.visibleItemsInfo
                .any { it.index == lazyIndex }
            if (!isVisible) {
                listColumnState.scrollToItem(lazyIndex)
            }
        }
    }

    // Wait for the next layout pass before requesting focus.
    withFrameNanos { }
    // Without an explicit selection or default-focus ownership, this only scrolls.
    val shouldFocus = selectedAchievementId != null || firstTileOwnsDefaultFocus
    if (shouldFocus) {
        inputModeManager.requestInputMode(InputMode.Keyboard)
        val targetFocusRequester = requesterFor(
            firstId,
            firstTileOwnsDefaultFocus,
            defaultFocusRequester,
            focusRequesters,
            selectedId,
        )
        if (targetFocusRequester != null) {
            safeRequestFocus(targetFocusRequester)
        }
    }
}
