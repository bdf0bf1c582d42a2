package com.obnelia.launcher.ui.home.browse

import kotlin.math.min

/**
 * The hold-to-repeat clock: a pure state machine over an injected `nowMs` clock that decides when a
 * held direction steps, ends or resumes. It holds no callbacks; the caller acts on the returned
 * [RepeatOutcome].
 */
class BrowseRepeatEngine(private val nowMs: () -> Long) {

    private class Run(
        val direction: BrowseStepDirection,
        val startedAtMs: Long,
        var lastPingAtMs: Long,
        /** Motion deadline of the next step. */
        var nextStepAtMs: Long,
        var lastLatenessMs: Long = 0,
        var coalescedDeadlines: Int = 0,
        /**
         * True once a `repeatCount > 0` ping has been seen for this run; switches the liveness timeout
         * from [BrowseMotionSpec.repeatFirstPingTimeoutMs] to [BrowseMotionSpec.repeatLivenessTimeoutMs].
         */
        var pingsSeen: Boolean = false,
    )

    /** A hold ended by the watchdog, kept so that a later repeat ping in the same direction can resume
     *  it from its original start. */
    private class ResumableHold(val direction: BrowseStepDirection, val startedAtMs: Long)

    private var run: Run? = null

    /** At most one resumable hold — see [ResumableHold]. */
    private var resumable: ResumableHold? = null

    /** State of the active run; null or zero when idle. */
    val activeDirection: BrowseStepDirection? get() = run?.direction
    val activeRunStartedAtMs: Long? get() = run?.startedAtMs
    val lastLatenessMs: Long get() = run?.lastLatenessMs ?: 0
    val coalescedDeadlines: Int get() = run?.coalescedDeadlines ?: 0

    /** The liveness timeout for [run]: the first-ping timeout until a repeat ping has been seen. */
    private fun livenessTimeoutMs(run: Run, spec: BrowseMotionSpec): Long =
        if (run.pingsSeen) spec.repeatLivenessTimeoutMs else spec.repeatFirstPingTimeoutMs

    /**
     * A physical key went down. `repeatCount == 0` is a fresh press: step once and arm the initial
     * delay, keeping the current run's start when the direction is unchanged or the spec does not reset
     * on a direction change. `repeatCount > 0` is an auto-repeat ping: it records liveness for the
     * matching run, or resumes a watchdog-ended hold when no run is active; otherwise it is ignored.
     */
    fun onKeyDown(direction: BrowseStepDirection, repeatCount: Int, spec: BrowseMotionSpec): RepeatOutcome {
        val time = nowMs()
        val live = run
        if (repeatCount > 0) {
            // A ping for another direction leaves the active run alone and does not refresh its
            // liveness.
            if (live != null && live.direction == direction) {
                live.lastPingAtMs = time
                live.pingsSeen = true // switch to the steady liveness timeout
                return RepeatOutcome.Ignored
            }
            val resume = resumable
            // Resuming happens only when idle. A resumable hold in another direction still clears,
            // and the run starts fresh.
            if (live == null && resume != null) {
                // No active run but a resumable hold: resume it.
                return restartFromPing(direction, time, spec)
            }
            return RepeatOutcome.Ignored
        }
        // Fresh press: keep the run's start unless the direction changed under a resetting spec.
        val startedAt =
            if (live == null || live.direction != direction && spec.repeatResetOnDirectionChange) time else live.startedAtMs
        // A fresh press never resumes an older hold.
        resumable = null
        // The first step is emitted now; the next waits the dwell. For example, a press at 1000
        // with holdDwellMs 300 is due at 1300. The first-ping timeout applies until a repeat ping
        // arrives.
        run = Run(direction, startedAt, lastPingAtMs = time, nextStepAtMs = time + browseRepeatInitialDelayMs(spec))
        return RepeatOutcome.RunRestarted(direction).let { RepeatOutcome.Step(direction) }
    }

    /**
     * Starts a new run from a repeat ping, continuing from the resumable hold's start when it is in the
     * same direction and from now otherwise. The run counts as having seen pings.
     */
    private fun restartFromPing(direction: BrowseStepDirection, now: Long, spec: BrowseMotionSpec): RepeatOutcome {
        val bank = resumable?.takeIf { it.direction == direction }
        val startedAt = bank?.startedAtMs ?: now // a hold in another direction starts fresh
        resumable = null
        // A resumed run continues the ramp at its held age rather than waiting the dwell. For
        // example, a hold started at 1000 and resumed at 2000 waits the interval for 1000 ms held.
        // No step is emitted on resume.
        run = Run(direction, startedAt, lastPingAtMs = now, nextStepAtMs = now + browseRepeatIntervalAt(now - startedAt, spec), pingsSeen = true)
        return RepeatOutcome.RunRestarted(direction)
    }

    /**
     * A physical key went up. Ends the active run when the direction matches; an up for another
     * direction is ignored.
     */
    fun onKeyUp(direction: BrowseStepDirection): RepeatOutcome {
        val live = run
        if (live == null) {
            // No active run: a stray up still drops any resumable hold.
            resumable = null
            return RepeatOutcome.Ignored
        }
        // An up for another direction keeps both the run and any resumable hold.
        if (live.direction != direction) return RepeatOutcome.Ignored
        run = null
        resumable = null
        return RepeatOutcome.RunEnded(RunEndReason.KeyUp)
    }

    /**
     * A wake from the caller. Ends the run through the watchdog when no ping arrived within the
     * liveness timeout, keeping it resumable. Otherwise, once the motion deadline has passed, steps
     * once, schedules the next deadline after now and counts the deadlines skipped on the way as
     * coalesced.
     */
    fun onTick(spec: BrowseMotionSpec): RepeatOutcome {
        val live = run ?: return RepeatOutcome.Ignored
        val time = nowMs()
        // The watchdog is checked before the motion deadline, so a run without pings never steps
        // again.
        if (time - live.lastPingAtMs >= livenessTimeoutMs(live, spec)) {
            run = null
            // Keep the hold resumable so the next ping in its direction can continue it.
            resumable = ResumableHold(live.direction, live.startedAtMs)
            return RepeatOutcome.RunEnded(RunEndReason.Watchdog)
        }
        if (time < live.nextStepAtMs) return RepeatOutcome.Ignored
        val deadline = live.nextStepAtMs
        // Each deadline uses the interval for its own hold age, so skipped deadlines still follow
        // the ramp. With a deadline of 1300, time 1400 and a 40 ms interval: 1340 and 1380 are
        // skipped, next is 1420, coalesced is 2 and lateness is 100. Intervals are at least 16 ms,
        // so the loop ends.
        var next = deadline + browseRepeatIntervalAt(deadline - live.startedAtMs, spec)
        var coalesced = 0
        // Skip every deadline that has already passed, counting each as coalesced.
        while (next <= time) {
            next += browseRepeatIntervalAt(next - live.startedAtMs, spec)
            coalesced++
        }
        live.nextStepAtMs = next
        live.lastLatenessMs = time - deadline
        live.coalescedDeadlines += coalesced
        return RepeatOutcome.Step(live.direction)
    }

    /** Milliseconds until the sooner of the next motion deadline and the liveness deadline, never
     *  negative; null when idle. */
    fun nextWakeMs(spec: BrowseMotionSpec): Long? {
        val live = run ?: return null
        val time = nowMs()
        // Either deadline may already be past; clamping to 0 asks for an immediate tick.
        return min(live.nextStepAtMs - time, live.lastPingAtMs + livenessTimeoutMs(live, spec) - time).coerceAtLeast(0L)
    }

    /** Drops the active run and any resumable hold. */
    fun reset() {
        run = null
        resumable = null
    }
}
