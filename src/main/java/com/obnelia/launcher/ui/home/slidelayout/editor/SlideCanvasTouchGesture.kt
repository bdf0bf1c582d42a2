/*
 * Turns incoming size values into dp sizes for DpSizeFlow, and turns touches on the slide canvas
 * into slide-relative positions. The collector forwards each converted value to the wrapped
 * collector. The modifier handles one gesture at a time and forwards moves only while the first
 * finger stays down.
 */
package com.obnelia.launcher.ui.home.slidelayout.editor

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.FlowCollector

internal class DpSizeMapCollector constructor(
    private val collector: FlowCollector<DpSize>,
    private val density: Density,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Every value must be an IntSize or the cast throws. Each side is pixels divided by
        // density, so 1080 px at density 2.75 gives about 392.7 dp.
        collector.emit(DpSize((value as IntSize).width.toFloat().roundToDp(), (value as IntSize).height.toFloat().roundToDp()))
    }

    private fun Float.roundToDp(): Dp {
        return (this / density.density).dp
    }
}

/**
 * Reports touches on the slide as positions relative to [slideBounds] (0..1 on each
 * axis). [onDown] decides whether the following moves are passed to [onDragTo].
 */
internal fun Modifier.slideCanvasTouch(
    slideBounds: State<Rect?>,
    onDown: (Offset) -> Boolean,
    onDragTo: (Offset) -> Unit,
): Modifier = pointerInput(Unit) {
    awaitEachGesture {
        // A down already consumed by a child is not picked up here.
        val down = awaitFirstDown(requireUnconsumed = true)
        val bounds = slideBounds.value
        // Nothing to map onto while the slide has no measured area yet.
        if (bounds == null || bounds.width <= 0f || bounds.height <= 0f) {
            return@awaitEachGesture
        }
        // With bounds left 100 and width 400, x 300 maps to 0.5. Touches outside the slide give
        // values below 0 or above 1.
        val toSlide: (Offset) -> Offset = { position ->
            Offset(
                (position.x - bounds.left) / bounds.width,
                (position.y - bounds.top) / bounds.height,
            )
        }
        down.consume()
        // Read once per gesture. When it is false, moves are still consumed but not forwarded.
        val dragging = onDown(toSlide(down.position))
        var pressed = true
        while (pressed) {
            val event = awaitPointerEvent()
            // Only the first pointer is followed. The loop ends when it lifts or leaves the event.
            val change = event.changes.firstOrNull { it.id == down.id }
            if (change != null && change.pressed) {
                change.consume()
                if (dragging) {
                    onDragTo(toSlide(change.position))
                }
            } else {
                pressed = false
            }
        }
    }
}
