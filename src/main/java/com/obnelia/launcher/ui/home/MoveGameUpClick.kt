/*
 * Wraps a move-up callback and a fixed index as a no-argument click handler.
 */
package com.obnelia.launcher.ui.home

internal class MoveGameUpClick(private val onMoveGameUp: (Int) -> Unit, private val index: Int) : () -> Unit {
        override fun invoke() {
            onMoveGameUp(index)
        }
    }
