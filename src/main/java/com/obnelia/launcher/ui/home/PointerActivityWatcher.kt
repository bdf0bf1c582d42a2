package com.obnelia.launcher.ui.home

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType

/**
 * Pointer-input body that watches events on the Initial pass; on every press it
 * marks the last input as touch, notifies the auto-hide controller and reports
 * input to the idle animation.
 */
class PointerActivityWatcher(
    private val screenState: HomeScreenState,
    private val autoHideController: AutoHideController,
    private val idleAnimationState: IdleAnimationState,
) {
    suspend fun AwaitPointerEventScope.watch() {
        // Ends only when the enclosing coroutine is cancelled at awaitPointerEvent.
        while (true) {
            // Initial pass sees events before child handlers; nothing is consumed here, so
            // children still get every press.
            val event = awaitPointerEvent(PointerEventPass.Initial)
            if (event.type == PointerEventType.Press) {
                screenState.lastInputWasTouch = true
                autoHideController.showOnTouch()
                idleAnimationState.onInput()
            }
        }
    }
}
