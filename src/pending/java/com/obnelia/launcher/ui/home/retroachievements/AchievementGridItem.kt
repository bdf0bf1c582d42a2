/*
 * Holds grid-wide focus and selection state once, then is invoked per cell index to build that
 * cell's tile. Each call looks up the achievement, resolves its focus requester via
 * loadedStateRequesterFor, and builds remembered focus callbacks. The selected cell also writes
 * its layout into the shared offset and size holders.
 */
package com.obnelia.launcher.ui.home.retroachievements

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.InputModeManager
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.IntSize

/**
 * Content of one cell in the achievement icon grid.
 *
 * Attaches the tile's focus requester (if any), wires the focus callbacks and,
 * for the selected tile only, records its on-screen position and size.
 */
private class AchievementGridItem(
    private val items: List<RetroAchievementsUiState.Achievement>,
    private val achievementHasFocus: Boolean,
    private val currentSelectedId: Int?,
    private val onAchievementFocused: (Int) -> Unit,
    private val inputModeManager: InputModeManager,
    private val firstId: Int?,
    private val firstTileOwnsDefaultFocus: Boolean,
    private val defaultFocusRequester: FocusRequester,
    private val focusRequesters: Map<Int, FocusRequester>,
    private val focusedTileOffset: MutableState<Offset?>,
    private val focusedTileSize: MutableState<IntSize?>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val ach = items[index]
        // Both conditions must hold, so while focus is outside the grid no tile is selected. For
        // example, with currentSelectedId 7 and achievementHasFocus false, tile 7 is drawn
        // unselected.
        val isSelected = achievementHasFocus && currentSelectedId == ach.id
        val requester =
            loadedStateRequesterFor(
                firstId = firstId,
                firstTileOwnsDefaultFocus = firstTileOwnsDefaultFocus,
                defaultFocusRequester = defaultFocusRequester,
                focusRequesters = focusRequesters,
                achievementId = ach.id,
            )
        // With a null requester the tile gets no focusRequester modifier, so it cannot be focused
        // by request.
        val focusModifier = if (requester != null) Modifier.focusRequester(requester) else Modifier
        val focusedCallback =
            remember(onAchievementFocused, ach) {
                onFocusedCallback(onAchievementFocused, ach)
            }
        val focusChangeCallback =
            remember(inputModeManager, onAchievementFocused, ach, requester) {
                focusChangeCallback(inputModeManager, onAchievementFocused, ach, requester)
            }
        // Only the selected tile reports where it is laid out.
        val positionModifier =
            if (isSelected) {
                // With no keys, this callback keeps the offset and size holders it captured when
                // this tile first became selected.
                val onPositioned = remember { positionCallback(focusedTileOffset, focusedTileSize) }
                Modifier.onGloballyPositioned(onPositioned)
            } else {
                Modifier
            }
        RaAchievementIconTile(
            achievement = ach,
            isSelected = isSelected,
            onFocused = focusedCallback,
            onFocusChanged = focusChangeCallback,
            modifier = focusModifier.then(positionModifier),
        )
    }
}
