/*
 * Watches pointer input on the search overlay in the Initial pass, before child handlers see it,
 * and sets lastInputWasTouch to true on every press.
 */
package com.obnelia.launcher.ui.home.search

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class SearchOverlayPointerHandler(
    val lastInputWasTouch: MutableState<Boolean>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitPointerEventScope {
            // Loops until the pointer-input coroutine is cancelled. No event is consumed, so
            // children still receive each press.
            while (true) {
                val event = awaitPointerEvent(PointerEventPass.Initial)
                if (event.type == PointerEventType.Press) {
                    lastInputWasTouch.value = true
                }
            }
        }
    }
}
