/*
 * Wraps a move-down callback and a fixed index as a no-argument action.
 */
package com.obnelia.launcher.ui.home

private class CollectionGameMoveDownAction(
    private val onMoveGameDown: (Int) -> Unit,
    private val index: Int,
) : Function0<Unit> {
    override fun invoke() = onMoveGameDown(index)
}
