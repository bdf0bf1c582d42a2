/*
 * Lays out one row of a lazy achievement list by cutting the flat achievements list into rows of
 * listColumns slots. For each filled slot it gets a focus requester from requesterFor and an
 * edge-aware preview key handler from cardKeyHandler. It wraps the focus callbacks in
 * FocusAchievementAction and FocusAndRequestAction and passes all of them to RaAchievementRow. The
 * instance holds only constructor values and no mutable state, so the caller invokes it once per
 * row index from inside a lazy item scope.
 */
package com.obnelia.launcher.ui.home.retroachievements

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.InputModeManager
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.Dp

/**
 * Single row of the achievement list: [listColumns] equally weighted tiles spaced by
 * [listRowSpacing], with empty boxes filling the slots past the last achievement.
 */
internal class AchievementRowItem(
    private val listRowCount: Int,
    private val listRowSpacing: Dp,
    private val listColumns: Int,
    private val achievements: List<RetroAchievementsUiState.Achievement>,
    private val onAchievementFocused: (Int) -> Unit,
    private val inputModeManager: InputModeManager,
    private val firstId: Int?,
    private val firstTileOwnsDefaultFocus: Boolean,
    private val defaultFocusRequester: FocusRequester?,
    private val focusRequesters: Map<Int, FocusRequester>
) {
    @Composable
    operator fun LazyItemScope.invoke(rowIndex: Int) {
        // listRowCount must match the row count the list actually shows; with listRowCount 3, only
        // rowIndex 2 is flagged as the bottom row.
        val isLastRow = rowIndex == listRowCount - 1
        // IntrinsicSize.Max makes the row as tall as its tallest tile, so the fillMaxHeight on
        // each tile stretches all tiles to the same height.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Max),
            horizontalArrangement = Arrangement.spacedBy(listRowSpacing),
            verticalAlignment = Alignment.Top
        ) {
            // With listColumns 4 and rowIndex 2, the slots read idx 8 to 11.
            repeat(listColumns) { colIndex ->
                val idx = rowIndex * listColumns + colIndex
                // getOrNull gives null past the end of the list, so the last row may be only
                // partly filled.
                val ach = achievements.getOrNull(idx)
                if (ach != null) {
                    val isFirstColumn = colIndex == 0
                    // A tile is a right edge when it sits in the last column or holds the last
                    // achievement. With 10 achievements and 4 columns, idx 9 sits at colIndex 1 of
                    // row 2 and counts as a right edge.
                    val isLastColumn = (colIndex == listColumns - 1) ||
                        (idx == achievements.size - 1)

                    // The requester may be null, and then no focusRequester modifier is attached.
                    val requester = requesterFor(
                        firstId = firstId,
                        firstTileOwnsDefaultFocus = firstTileOwnsDefaultFocus,
                        defaultFocusRequester = defaultFocusRequester,
                        focusRequesters = focusRequesters,
                        achievementId = ach.id
                    )
                    // weight(1f) gives every slot, filled or empty, an equal share of the row
                    // width.
                    val tileModifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .let { if (requester != null) it.focusRequester(requester) else it }

                    // Keyed on the three edge flags, so the handler is rebuilt only when the
                    // tile's edge position changes.
                    val cardPreviewHandler = remember(
                        isFirstColumn,
                        isLastColumn,
                        isLastRow
                    ) {
                        cardKeyHandler(
                            isLeftEdge = isFirstColumn,
                            isRightEdge = isLastColumn,
                            isBottomRow = isLastRow
                        )
                    }
                    val stretchedModifier = tileModifier
                        .onPreviewKeyEvent(cardPreviewHandler)

                    // The action captures its values at construction, so the remember keys
                    // recreate it whenever the callback or achievement changes.
                    val asOnFocus = remember(onAchievementFocused, ach) {
                        FocusAchievementAction(
                            onAchievementFocused = onAchievementFocused,
                            achievement = ach
                        )
                    }
                    val asFocusAndRequest = remember(
                        inputModeManager,
                        onAchievementFocused,
                        ach,
                        requester
                    ) {
                        FocusAndRequestAction(
                            inputModeManager = inputModeManager,
                            onAchievementFocused = onAchievementFocused,
                            achievement = ach,
                            tileRequester = requester
                        )
                    }
                    RaAchievementRow(
                        achievement = ach,
                        onFocused = asOnFocus,
                        onKeyboardOrDpadFocus = asFocusAndRequest,
                        modifier = stretchedModifier
                    )
                } else {
                    // This empty weighted box keeps the filled tiles in a short last row as wide
                    // as the tiles in full rows.
                    Box(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}
