package com.obnelia.launcher.ui.image

import android.view.Choreographer
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

/**
 * Coalesces the invalidation requests of many concurrently animating views into a single,
 * frame-rate-capped redraw tick.
 *
 * Requests registered between ticks are collected and dispatched together on the next tick; a
 * tick fires at most once per target interval, as decided by [shouldFireOnFrame].
 *
 * The state is not synchronized; it is meant to be used on the thread that receives the frame
 * callbacks.
 */
internal class AnimatedInvalidateCoalescer(
    private val targetIntervalMs: Long = TARGET_INTERVAL_MS,
    private val postFrameCallback: ((Long) -> Unit) -> Unit
) {

    /**
     * The default of 33 ms gives 33_000_000 ns.
     */
    private val targetIntervalNanos: Long = targetIntervalMs * NANOS_PER_MS

    /**
     * Re-adding the same callback instance is a no-op, and dispatch follows registration order.
     */
    private val pending = LinkedHashSet<() -> Unit>()
    /**
     * Each tick bumps this once, which releases waiters in awaitTick.
     */
    private val tickCount = MutableStateFlow(0)

    private var lastTickFrameNanos: Long = UNSET
    private var tickScheduled = false
    private var previousFrameNanos: Long = UNSET
    private var framePeriodNanos: Long = 0L

    /**
     * Register [invalidate] to run once on the next redraw tick. Multiple registrations of the same
     * callback within one tick collapse to a single invalidate call.
     */
    fun requestInvalidate(invalidate: () -> Unit) {
        pending.add(invalidate)
        ensureTickScheduled()
    }

    /**
     * Suspends until the next redraw tick, so an animation driver waiting on it stays on the
     * shared, capped clock.
     */
    suspend fun awaitTick() {
        val generation = tickCount.value
        ensureTickScheduled()
        // Any value other than the captured one releases the waiter, so a single tick frees every
        // waiter registered before it.
        tickCount.first { it != generation }
    }

    private fun ensureTickScheduled() {
        if (tickScheduled) return
        tickScheduled = true
        postFrameCallback(::onFrame)
    }

    private fun onFrame(frameTimeNanos: Long) {
        // This is cleared first so that the reschedule below, and invalidates that re-register
        // during tick, can post the next callback.
        tickScheduled = false

        // Measure the real frame period so the tolerance in shouldFireOnFrame follows the
        // display's refresh rate; implausible deltas are ignored.
        val delta = frameTimeNanos - previousFrameNanos
        // The first frame has no predecessor. Non-positive deltas and deltas over 64 ms, such as
        // after an idle gap, keep the previous period.
        if (previousFrameNanos != UNSET && delta in 1..MAX_CREDIBLE_FRAME_PERIOD_NANOS) {
            framePeriodNanos = delta
        }
        previousFrameNanos = frameTimeNanos

        // Half of Long.MAX_VALUE so adding the tolerance cannot overflow.
        val elapsed =
            if (lastTickFrameNanos == UNSET) Long.MAX_VALUE / 2
            else frameTimeNanos - lastTickFrameNanos

        if (shouldFireOnFrame(elapsed, framePeriodNanos, targetIntervalNanos)) {
            lastTickFrameNanos = frameTimeNanos
            tick()
        } else {
            // The tick is not due yet, so the frame after this one is checked again.
            ensureTickScheduled()
        }
    }

    private fun tick() {
        // A fresh snapshot, so an invalidate that re-registers for the next tick is not swept up
        // and re-run within this same frame.
        val invalidations = pending.toList()
        pending.clear()
        tickCount.value += 1
        invalidations.forEach { it() }
    }

    companion object {
        private const val NANOS_PER_MS = 1_000_000L
        private const val UNSET = Long.MIN_VALUE

        /** Largest frame delta that is accepted as a measured frame period. */
        private const val MAX_CREDIBLE_FRAME_PERIOD_NANOS = 64_000_000L

        /** ~30fps. */
        private const val TARGET_INTERVAL_MS = 33L

        /** The process-wide coalescer, so all animators share a single redraw tick. */
        val shared: AnimatedInvalidateCoalescer by lazy {
            // getInstance runs on each post, on the calling thread, which must have a Looper;
            // frames are delivered on that thread.
            AnimatedInvalidateCoalescer(
                postFrameCallback = { onFrame ->
                    Choreographer.getInstance().postFrameCallback { onFrame(it) }
                }
            )
        }

        /**
         * Frame-rate-cap predicate.
         *
         * Vsync rarely lands exactly on the target interval, so half a frame period is allowed as
         * tolerance: a tick fires when the elapsed time is within half a frame of the target.
         * Without a credible frame period the comparison is exact.
         */
        internal fun shouldFireOnFrame(
            elapsedSinceLastTickNanos: Long,
            framePeriodNanos: Long,
            targetIntervalNanos: Long
        ): Boolean {
            // At 60 Hz the period is about 16.7 ms and the half is about 8.3 ms. An elapsed 32.9
            // ms then fires (32.9 + 8.3 ≥ 33), where an exact comparison would wait for the next
            // frame, at about 49.6 ms.
            val frameHalfPeriod =
                if (framePeriodNanos in 1..MAX_CREDIBLE_FRAME_PERIOD_NANOS) framePeriodNanos / 2
                else 0L
            return elapsedSinceLastTickNanos + frameHalfPeriod >= targetIntervalNanos
        }
    }
}
