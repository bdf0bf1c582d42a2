package com.obnelia.launcher.managers

import android.os.SystemClock
import android.view.MotionEvent

import com.obnelia.launcher.input.HotkeyAccessibilityService

import kotlin.math.hypot

/**
 * Turns single-pointer touch into either a tap or a continuous gesture. At most one start, move or
 * end dispatch is in flight at a time, and moves that arrive meanwhile collapse into one pending
 * point.
 */
class ContinuousGestureForwarder(
    private val nowProvider: () -> Long = { SystemClock.uptimeMillis() },
    private val moveCoalesceIntervalMs: Long = DEFAULT_MOVE_COALESCE_MS,
    private val continuousDispatcher: ContinuousGestureDispatcher =
        HotkeyAccessibilityService.createContinuousDispatcher(),
    private val tapDispatcher: (
        Float,
        Float,
        (Boolean) -> Unit
    ) -> Boolean = { x, y, callback ->
        HotkeyAccessibilityService.dispatchTapGesture(x, y, onFinished = callback)
    }
) {
    private enum class State {
        IDLE,
        PENDING_DOWN,
        STARTING,
        ACTIVE,
        ENDING
    }

    private var state: State = State.IDLE
    private var activeToken: Any? = null
    private var isDispatchInFlight: Boolean = false
    private var endRequested: Boolean = false
    private var hasPending: Boolean = false
    private var downX: Float = 0f
    private var downY: Float = 0f
    private var lastSentX: Float = 0f
    private var lastSentY: Float = 0f
    private var pendingX: Float = 0f
    private var pendingY: Float = 0f
    private var lastDispatchAtMs: Long = 0L
    // Advanced on every reset, so a completion from an earlier gesture is ignored.
    private var generation: Long = 0L

    @Synchronized
    fun handleEvent(event: MotionEvent, mappedX: Float, mappedY: Float): Boolean {
        // Multi-touch aborts any gesture and leaves the event unconsumed.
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

    // Clears all state and cancels any continuous gesture that was started.
    @Synchronized
    fun reset() {
        // The token is read before resetInternal clears it.
        val tokenToCancel = activeToken
        val shouldCancel = state == State.ACTIVE ||
            state == State.STARTING ||
            state == State.ENDING
        resetInternal()
        if (shouldCancel) {
            continuousDispatcher.cancel(tokenToCancel)
        }
    }

    @Synchronized
    private fun onDown(x: Float, y: Float): Boolean {
        // Any leftover gesture is cancelled before a new one begins.
        reset()
        state = State.PENDING_DOWN
        downX = x
        downY = y
        lastSentX = x
        lastSentY = y
        return true
    }

    @Synchronized
    private fun onMove(x: Float, y: Float): Boolean {
        when (state) {
            State.IDLE -> return false
            State.PENDING_DOWN -> {
                val movedPx = distance(downX, downY, x, y)
                // Under 1 px from the down point, the touch can still become a tap.
                if (movedPx < MIN_MOVE_DELTA_PX) {
                    return true
                }
                state = State.STARTING
                // Set before start, so moves arriving before the start completes only overwrite
                // the pending point.
                isDispatchInFlight = true
                pendingX = x
                pendingY = y
                hasPending = true
                // The gesture starts at the down point; the first move is sent once the start
                // completes.
                val startGeneration = generation
                val started = continuousDispatcher.start(downX, downY) { success, token ->
                    synchronized(this) { if (startGeneration == generation) onStartCompleted(success, token) }
                }
                if (!started) {
                    resetInternal()
                }
                return true
            }
            State.STARTING,
            State.ACTIVE -> {
                pendingX = x
                pendingY = y
                hasPending = true
                if (state == State.ACTIVE) {
                    dispatchMoveIfNeededLocked(force = false)
                }
                return true
            }
            State.ENDING -> return true
        }
    }

    @Synchronized
    private fun onUp(x: Float, y: Float): Boolean {
        when (state) {
            State.IDLE -> return false
            State.PENDING_DOWN -> {
                state = State.IDLE
                // The completion resets state whether the tap succeeded or not.
                val tapGeneration = generation
                val tapQueued = tapDispatcher(x, y) { _ ->
                    synchronized(this) { if (tapGeneration == generation) resetInternal() }
                }
                if (!tapQueued) {
                    resetInternal()
                }
                return true
            }
            State.STARTING -> {
                pendingX = x
                pendingY = y
                hasPending = true
                // The end waits until the start completes.
                endRequested = true
                return true
            }
            State.ACTIVE -> {
                pendingX = x
                pendingY = y
                hasPending = true
                endRequested = true
                // While a move is in flight, the end is sent from onMoveCompleted instead.
                if (!isDispatchInFlight) {
                    dispatchEndLocked()
                }
                return true
            }
            State.ENDING -> return true
        }
    }

    @Synchronized
    private fun onStartCompleted(success: Boolean, token: Any?) {
        // Callbacks that arrive after a reset or a new touch find another state and are ignored.
        if (state != State.STARTING) {
            return
        }
        if (!success) {
            resetInternal()
            return
        }

        state = State.ACTIVE
        activeToken = token
        isDispatchInFlight = false

        if (endRequested) {
            dispatchEndLocked()
        } else if (hasPending) {
            // Force skips the coalesce interval, because no dispatch is in flight after a
            // completion. Targets within 1 px of the last sent point are still dropped.
            dispatchMoveIfNeededLocked(force = true)
        }
    }

    @Synchronized
    private fun dispatchMoveIfNeededLocked(force: Boolean) {
        if (state != State.ACTIVE || endRequested || !hasPending || isDispatchInFlight) {
            return
        }

        val targetX = pendingX
        val targetY = pendingY
        if (distance(lastSentX, lastSentY, targetX, targetY) < MIN_MOVE_DELTA_PX) {
            return
        }

        val now = nowProvider()
        // With the 20 ms default, a move 15 ms after the last dispatch stays pending until the
        // next event or completion sends it.
        if (!force && now - lastDispatchAtMs < moveCoalesceIntervalMs) {
            return
        }

        // Flags are updated before the call, so a completion that runs at once still sees a move
        // in flight.
        hasPending = false
        isDispatchInFlight = true
        lastDispatchAtMs = now
        val token = activeToken ?: run {
            resetInternal()
            return
        }
        val moveGeneration = generation
        val queued = continuousDispatcher.move(
            token = token,
            fromX = lastSentX,
            fromY = lastSentY,
            toX = targetX,
            toY = targetY
        ) { success, newToken ->
            synchronized(this) { if (moveGeneration == generation) onMoveCompleted(targetX, targetY, success, newToken) }
        }
        if (!queued) {
            resetInternal()
        }
    }

    @Synchronized
    private fun onMoveCompleted(targetX: Float, targetY: Float, success: Boolean, newToken: Any?) {
        if (state != State.ACTIVE) {
            return
        }
        // On failure, the gesture is cancelled with the token captured before the reset.
        isDispatchInFlight = false
        if (!success) {
            val tokenToCancel = activeToken
            resetInternal()
            continuousDispatcher.cancel(tokenToCancel)
            return
        }

        lastSentX = targetX
        lastSentY = targetY
        // Each completed move yields the token used for the next move, end or cancel.
        activeToken = newToken

        if (endRequested) {
            dispatchEndLocked()
        } else {
            dispatchMoveIfNeededLocked(force = true)
        }
    }

    @Synchronized
    private fun dispatchEndLocked() {
        if (state != State.ACTIVE || isDispatchInFlight) {
            return
        }

        // Ends at the newest pending point, or else where the last move stopped.
        val endX = if (hasPending) pendingX else lastSentX
        val endY = if (hasPending) pendingY else lastSentY
        hasPending = false
        // ENDING ignores further moves and ups; the end callback returns to IDLE whatever the
        // result.
        state = State.ENDING

        val token = activeToken ?: run {
            resetInternal()
            return
        }
        val endGeneration = generation
        val queued = continuousDispatcher.end(
            token = token,
            fromX = lastSentX,
            fromY = lastSentY,
            toX = endX,
            toY = endY
        ) { _ ->
            synchronized(this) { if (endGeneration == generation) resetInternal() }
        }
        if (!queued) {
            resetInternal()
        }
    }

    @Synchronized
    private fun resetInternal() {
        state = State.IDLE
        activeToken = null
        isDispatchInFlight = false
        endRequested = false
        hasPending = false
        downX = 0f
        downY = 0f
        lastSentX = 0f
        lastSentY = 0f
        pendingX = 0f
        pendingY = 0f
        lastDispatchAtMs = 0L
        generation++
    }

    private fun distance(startX: Float, startY: Float, endX: Float, endY: Float): Float {
        return hypot((endX - startX).toDouble(), (endY - startY).toDouble()).toFloat()
    }

    private companion object {
        private const val DEFAULT_MOVE_COALESCE_MS = 20L
        private const val MIN_MOVE_DELTA_PX = 1f
    }
}
