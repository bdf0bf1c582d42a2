/*
 * Adds horizontal-swipe detection that switches to the previous or next game platform. For each
 * gesture it follows the first pointer down, adds up its movement, and asks
 * GamePlatformSwipePolicy.resolveDirection whether the running total counts as a swipe. A
 * rightward swipe calls onPreviousPlatform and a leftward one calls onNextPlatform. Events are
 * read in the Final pass and never consumed, so child components still receive them.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import com.obnelia.launcher.R

@Composable
internal fun Modifier.gamePlatformSwipeNavigation(
    enabled: Boolean,
    onPreviousPlatform: () -> Unit,
    onNextPlatform: () -> Unit,
): Modifier {
    // When disabled, the modifier is returned unchanged and no pointer handling is attached.
    if (!enabled) return this
    val threshold = dimensionResource(R.dimen.game_platform_swipe_threshold)
    val thresholdPx = with(LocalDensity.current) {
        threshold.toPx()
    }
    // State holders let the long-lived handler call the latest callbacks without being rebuilt.
    val currentOnPreviousPlatform = rememberUpdatedState(onPreviousPlatform)
    val currentOnNextPlatform = rememberUpdatedState(onNextPlatform)
    val handlePointer = remember(thresholdPx, currentOnPreviousPlatform, currentOnNextPlatform) {
        PointerInputEventHandler {
            awaitEachGesture {
                val pointerId = awaitFirstDown(
                    requireUnconsumed = false,
                    pass = PointerEventPass.Final,
                ).id
                var totalDrag = Offset.Zero
                var navigated = false
                // At most one navigation per gesture; stops when the pointer lifts or disappears.
                while (true) {
                    val event = awaitPointerEvent(PointerEventPass.Final)
                    // The gesture ends when the tracked pointer is missing from an event; other
                    // pointers are ignored.
                    val change = event.changes.firstOrNull { it.id == pointerId } ?: break
                    if (!change.pressed) break
                    val positionChange = change.positionChange()
                    if (positionChange != Offset.Zero) {
                        totalDrag += positionChange
                        // With a 48 px threshold, a total of (50, 20) gives Previous and (-50, 20)
                        // gives Next. A total of (30, 5) or (50, 60) gives null, so tracking
                        // continues.
                        when (
                            GamePlatformSwipePolicy.resolveDirection(
                                totalDrag = totalDrag,
                                thresholdPx = thresholdPx,
                            )
                        ) {
                            GamePlatformSwipeDirection.Previous -> {
                                navigated = true
                                currentOnPreviousPlatform.value()
                            }
                            GamePlatformSwipeDirection.Next -> {
                                navigated = true
                                currentOnNextPlatform.value()
                            }
                            null -> Unit
                        }
                    }
                    if (navigated) break
                }
            }
        }
    }
    // Keying on the handler restarts pointer handling whenever the handler is recreated.
    return pointerInput(thresholdPx, handlePointer)
}
