package com.obnelia.launcher.ui.home.browse

import kotlin.math.abs
import kotlin.ranges.coerceAtMost

internal const val BROWSE_TICK_POLL_MS = 8L

/**
 * Whether the given tick intervals all lie within [toleranceMs] of their mean.
 */
internal fun browseTickIntervalsAreEven(intervalsMs: List<Long>, toleranceMs: Long): Boolean {
    // Fewer than two intervals cannot be uneven.
    if (intervalsMs.size < 2) return true
    val mean = intervalsMs.sum().toDouble() / intervalsMs.size
    return intervalsMs.all { abs(it - mean) <= toleranceMs }
}

/**
 * Paces ticks onto frames: each committed row earns a credit, and a frame spends one credit once
 * the next deadline is reached. The period is the minimum period raised to the smoothed interval
 * between committed rows.
 */
class BrowseTickScheduler(private val minPeriodMs: () -> Long) {
    private var creditedRows = 0
    private var nextTickAtMs = NO_DEADLINE
    private var lastRowAtMs = NO_DEADLINE
    private var smoothedIntervalMs = 0f
    var periodMs: Long = 0L
        private set

    @Synchronized
    fun onRowCommitted(nowMs: Long) {
        val last = lastRowAtMs
        lastRowAtMs = nowMs
        if (last != NO_DEADLINE) {
            val interval = (nowMs - last).toFloat()
            // The first interval seeds the average, and later ones move it a quarter of the way.
            // Example: 40 then 80 gives 50.
            smoothedIntervalMs = if (smoothedIntervalMs <= 0f) interval
            else smoothedIntervalMs + INTERVAL_SMOOTHING * (interval - smoothedIntervalMs)
        }
        // Credited rows are capped at MAX_CREDITED_ROWS.
        creditedRows = (creditedRows + 1).coerceAtMost(MAX_CREDITED_ROWS)
        // The first committed row arms the deadline.
        if (nextTickAtMs == NO_DEADLINE) nextTickAtMs = nowMs
    }

    @Synchronized
    fun onFrame(nowMs: Long): Boolean {
        if (creditedRows <= 0) return false
        val deadline = nextTickAtMs
        if (deadline == NO_DEADLINE || nowMs < deadline) return false
        val period = resolvePeriodMs()
        // With no earlier tick, the spacing check never blocks.
        val since = if (lastTickAtMs == NO_DEADLINE) Long.MAX_VALUE else nowMs - lastTickAtMs
        // A tick may land up to 8 ms early relative to the previous one.
        if (since < period - 8L) return false
        periodMs = period
        creditedRows--
        lastTickAtMs = nowMs
        // A frame more than a period late restarts the schedule from now instead of firing
        // catch-up ticks back to back.
        nextTickAtMs = if (nowMs - deadline > period) nowMs + period else deadline + period
        return true
    }

    @Synchronized
    fun reset() {
        creditedRows = 0
        nextTickAtMs = NO_DEADLINE
        lastRowAtMs = NO_DEADLINE
        smoothedIntervalMs = 0f
    }

    private fun resolvePeriodMs(): Long {
        val floor = minPeriodMs().coerceAtLeast(1L)
        // The period follows the smoothed row interval whenever it exceeds the floor, so ticks do
        // not outpace committed rows.
        return if (smoothedIntervalMs <= 0f) floor
        else maxOf(floor, smoothedIntervalMs.toLong())
    }

    private var lastTickAtMs = NO_DEADLINE

    companion object {
        const val INTERVAL_SMOOTHING = 0.25f
        const val MAX_CREDITED_ROWS = 2
        private const val NO_DEADLINE = Long.MIN_VALUE
    }
}
