/*
 * Watches a boolean stream in which false marks a stop in scrolling. On each stop it finds the row
 * at the viewport's centre keyline, asks shouldAdoptSlotRow whether to select it, and clears the
 * user-dragged flag.
 */
package com.obnelia.launcher.ui.home.strategies

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.obnelia.launcher.ui.home.browse.browseCentreKeylineOffsetPx
import com.obnelia.launcher.ui.home.browse.browseKeylineIndex
import com.obnelia.launcher.ui.home.browse.shouldAdoptSlotRow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Once scrolling stops, selects the row at the centre keyline when [shouldAdoptSlotRow] allows it, and clears
 * the user-dragged flag.
 */
private class SlotSettleCollector(
    private val listState: LazyListState,
    private val activeIndex: Int,
    private val onGameSelected: (Int) -> Unit,
    private val userDragged: MutableState<Boolean>,
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        // True values mean scrolling is still under way, so they are ignored.
        if (value) return
        val layout = listState.layoutInfo
        // If browseKeylineIndex yields null, the method returns before userDragged is cleared.
        val nearestIdx = browseKeylineIndex(
            layout,
            browseCentreKeylineOffsetPx(
                layout.viewportStartOffset,
                layout.viewportEndOffset,
            ),
        ) ?: return
        val shouldAdopt = shouldAdoptSlotRow(
            false,
            userDragged.value,
            nearestIdx,
            activeIndex,
        )
        // The flag is reset only after shouldAdoptSlotRow has read it, so this stop's decision
        // still sees the drag.
        userDragged.value = false
        if (shouldAdopt) {
            onGameSelected(nearestIdx)
        }
    }
}
