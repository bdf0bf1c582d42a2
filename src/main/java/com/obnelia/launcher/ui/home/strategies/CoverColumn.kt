/*
 * Renders the list pane for a ListViewStrategy inside a Row. The column reports each card's
 * coordinates and the active card's corner radius and spin rotation back into the strategy, which
 * also supplies the overlay cache the column draws from.
 */
package com.obnelia.launcher.ui.home.strategies

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.obnelia.launcher.ui.home.ListPaneWidth

/** Invokes [ListPaneColumn] with callbacks that forward card coordinates, corner radius and spin rotation to the strategy. */
class CoverColumn(
    private val paneColumnState: ListPaneColumnState,
    private val strategy: ListViewStrategy,
    private val rowScope: RowScope,
    private val split: ListPaneWidth,
) {
    @Composable
    operator fun invoke() {
        val callbacks = ListPaneColumnCallbacks(
            { id, coordinates -> strategy.rememberCardCoordinates(id, coordinates) },
            { radius -> strategy.activeCardCornerRadiusDp = radius },
            { rotation -> strategy.activeCardSpinRotation = rotation },
        )
        // The pane takes split.paneWeight of the row's width through RowScope.weight and fills the
        // full row height.
        ListPaneColumn(
            paneColumnState,
            callbacks,
            strategy.overlayCache,
            with(rowScope) { Modifier.weight(split.paneWeight) }.fillMaxHeight(),
        )
    }
}
