package com.obnelia.launcher.managers

import android.os.SystemClock
import android.view.MotionEvent
import com.obnelia.launcher.input.HotkeyAccessibilityService
import kotlin.math.hypot

/**
 * Forwards one pointer's touch stream as accessibility drag and tap gestures. Only one gesture is
 * in flight at a time, and moves are coalesced. The dispatchers return false when a gesture is not
 * accepted.
 */
internal class SystemWideTouchForwarder(
    private val nowProvider: () -> Long = { SystemClock.uptimeMillis() },
    private val moveCoalesceIntervalMs: Long = DEFAULT_MOVE_COALESCE_MS,
    private val dragDispatcher: (
        startX: Float,
        startY: Float,
        endX: Float,
        endY: Float,
        onFinished: (Boolean) -> Unit,
    ) -> Boolean = { startX, startY, endX, endY, onFinished ->
        HotkeyAccessibilityService.dispatchDragGesture(
            startX = startX,
            startY = startY,
            endX = endX,
            endY = endY,
            onFinished = onFinished,
        )
    },
    private val tapDispatcher: (x: Float, y: Float, onFinished: (Boolean) -> Unit) -> Boolean = { x, y, onFinished ->
        HotkeyAccessibilityService.dispatchTapGesture(
            x = x,
            y = y,
            onFinished = onFinished,
        )
    },
) {
    private var isActive = false
    // While true, new moves only update the pending point, so the newest position wins.
    private var isDispatchInFlight = false
    private var endRequested = false
    private var moved = false
    private var downX = 0f
    private var downY = 0f

    private var lastSentX = 0f
    private var lastSentY = 0f
    private var pendingX = 0f
    private var pendingY = 0f
    private var hasPending = false
    private var lastDispatchAtMs = 0L
    private var gestureGeneration = 0L

    fun handleEvent(
        event: MotionEvent,
        mappedX: Float,
        mappedY: Float,
    ): Boolean {
        // A multi-pointer gesture cannot be forwarded, so tracking is abandoned entirely.
        if (event.pointerCount > 1) {
            reset()
            return false
        }
        return when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> onDown(mappedX, mappedY)
            MotionEvent.ACTION_MOVE -> onMove(mappedX, mappedY)
            MotionEvent.ACTION_UP -> onUp(mappedX, mappedY)
            MotionEvent.ACTION_CANCEL -> {
                reset()
                false
            }
            else -> false
        }
    }

    // Advancing the generation makes any completion callback still outstanding a no-op.
    @Synchronized
    fun reset() {
        isActive = false
        isDispatchInFlight = false
        endRequested = false
        moved = false
        hasPending = false
        downX = 0f
        downY = 0f
        lastSentX = 0f
        lastSentY = 0f
        pendingX = 0f
        pendingY = 0f
        lastDispatchAtMs = 0L
        gestureGeneration++
    }

    @Synchronized
    private fun onDown(
        x: Float,
        y: Float,
    ): Boolean {
        reset()
        isActive = true
        downX = x
        downY = y
        lastSentX = x
        lastSentY = y
        return true
    }

    @Synchronized
    private fun onMove(
        x: Float,
        y: Float,
    ): Boolean {
        if (!isActive) return false
        pendingX = x
        pendingY = y
        hasPending = true
        dispatchMoveIfNeededLocked(force = false)
        return true
    }

    @Synchronized
    private fun onUp(
        x: Float,
        y: Float,
    ): Boolean {
        if (!isActive) return false
        pendingX = x
        pendingY = y
        hasPending = true
        endRequested = true
        // With a drag in flight, the end is deferred until that drag completes.
        if (!isDispatchInFlight) {
            dispatchEndLocked()
        }
        return true
    }

    @Synchronized
    private fun dispatchMoveIfNeededLocked(force: Boolean) {
        if (!isActive || endRequested || !hasPending || isDispatchInFlight) {
            return
        }
        val targetX = pendingX
        val targetY = pendingY
        if (distance(lastSentX, lastSentY, targetX, targetY) < MIN_MOVE_DELTA_PX) {
            return
        }
        val now = nowProvider()
        // With the 20 ms default, a move 15 ms after the last dispatch stays pending. The
        // completion callback flushes it with force.
        if (!force && (now - lastDispatchAtMs) < moveCoalesceIntervalMs) {
            return
        }

        hasPending = false
        isDispatchInFlight = true
        lastDispatchAtMs = now

        // Each segment starts at the last sent point, so consecutive drags chain.
        val generation = gestureGeneration
        val dispatched =
            dragDispatcher(lastSentX, lastSentY, targetX, targetY) { success ->
                synchronized(this) {
                    if (generation == gestureGeneration) {
                        onMoveDispatched(targetX = targetX, targetY = targetY, success = success)
                    }
                }
            }
        // A refused dispatch abandons the whole gesture.
        if (!dispatched) {
            reset()
        }
    }

    @Synchronized
    private fun onMoveDispatched(
        targetX: Float,
        targetY: Float,
        success: Boolean,
    ) {
        // Skips completions that arrive after the gesture was reset.
        if (!isActive) return
        isDispatchInFlight = false
        if (success) {
            // Only a successful segment advances the origin, so a failed one is retried from the
            // same point.
            lastSentX = targetX
            lastSentY = targetY
            moved = true
        }
        if (endRequested) {
            dispatchEndLocked()
        } else {
            dispatchMoveIfNeededLocked(force = true)
        }
    }

    @Synchronized
    private fun dispatchEndLocked() {
        if (!isActive || isDispatchInFlight) {
            return
        }

        val targetX = if (hasPending) pendingX else lastSentX
        val targetY = if (hasPending) pendingY else lastSentY
        val deltaFromLastSent = distance(lastSentX, lastSentY, targetX, targetY)

        // If the lift point differs from the last sent point by 1 px or more, a final drag is sent
        // first.
        if (hasPending && deltaFromLastSent >= MIN_MOVE_DELTA_PX) {
            hasPending = false
            isDispatchInFlight = true
            val startX = lastSentX
            val startY = lastSentY
            val endX = targetX
            val endY = targetY
            val generation = gestureGeneration
            val dispatched =
                dragDispatcher(startX, startY, endX, endY) { success ->
                    synchronized(this) {
                        if (generation == gestureGeneration) {
                            onEndDragDispatched(
                                finalX = endX,
                                finalY = endY,
                                success = success,
                            )
                        }
                    }
                }
            if (!dispatched) {
                reset()
            }
            return
        }

        val deltaToDown = distance(downX, downY, targetX, targetY)
        // A tap is sent only when no drag succeeded and the lift point is within 8 px of the down
        // point.
        if (!moved && deltaToDown <= TAP_THRESHOLD_PX) {
            isDispatchInFlight = true
            val generation = gestureGeneration
            val dispatched =
                tapDispatcher(targetX, targetY) {
                    // The tap result is ignored; the state is cleared either way.
                    synchronized(this) {
                        if (generation == gestureGeneration) {
                            reset()
                        }
                    }
                }
            if (!dispatched) {
                reset()
            }
            return
        }

        // A moved gesture that ends at its last sent point needs no further dispatch.
        reset()
    }

    @Synchronized
    private fun onEndDragDispatched(
        finalX: Float,
        finalY: Float,
        success: Boolean,
    ) {
        if (success) {
            lastSentX = finalX
            lastSentY = finalY
            moved = true
        }
        reset()
    }

    // Euclidean distance, e.g. (0,0) to (3,4) is 5.
    private fun distance(
        startX: Float,
        startY: Float,
        endX: Float,
        endY: Float,
    ): Float = hypot((endX - startX).toDouble(), (endY - startY).toDouble()).toFloat()

    private companion object {
        private const val MIN_MOVE_DELTA_PX = 1f
        private const val TAP_THRESHOLD_PX = 8f
        private const val DEFAULT_MOVE_COALESCE_MS = 20L
    }
}
