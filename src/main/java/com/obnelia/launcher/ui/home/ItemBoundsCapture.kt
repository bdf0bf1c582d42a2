/*
 * Records a card's unclipped bounds in root into slot 0 of a shared holder, replacing the previous
 * value on each layout.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import com.obnelia.launcher.ui.util.unclippedBoundsInRoot

internal class ItemBoundsCapture(
    private val itemBoundsHolder: Array<Rect?>,
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coords: LayoutCoordinates) {
        itemBoundsHolder[0] = coords.unclippedBoundsInRoot()
    }
}
