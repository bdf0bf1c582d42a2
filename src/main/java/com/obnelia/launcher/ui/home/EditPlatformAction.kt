/*
 * Edit callback for one grid card: it forwards its index and the bounds last stored in slot 0 of
 * the shared holder, which may still be null.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.ui.geometry.Rect
import com.obnelia.launcher.ui.home.reorder.PlatformGridReorderHandle

internal class EditPlatformAction(
    private val reorderHandle: PlatformGridReorderHandle,
    private val index: Int,
    private val itemBoundsHolder: Array<Rect?>,
) : () -> Unit {
    override fun invoke() {
        reorderHandle.onEditPlatform(index, itemBoundsHolder[0])
    }
}
