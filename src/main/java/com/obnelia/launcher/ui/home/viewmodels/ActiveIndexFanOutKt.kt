@file:JvmName("ActiveIndexFanOutKt")

package com.obnelia.launcher.ui.home.viewmodels

/** Default quiet time after the last request before the settled index is published. */
const val ACTIVE_INDEX_SETTLE_DELAY_MS = 250L

/** Default interval after which a heartbeat publish fires during continuous input. */
const val ACTIVE_INDEX_HEARTBEAT_MS = 500L

/** Sentinel [ActiveIndexFanOut.lastFanOutAtMs] when nothing has been published yet. Far enough
 *  in the past (`Long.MIN_VALUE / 2`) that `nowMs() - lastFanOutAtMs` cannot overflow or wrap into
 *  a smaller apparent delta, so the very first burst always reads as a checkpoint. */
const val ACTIVE_INDEX_FAN_OUT_NEVER = Long.MIN_VALUE / 2

/**
 * How long [ActiveIndexFanOut] should wait before its next publish: the sooner of the settle
 * deadline and the heartbeat deadline, never negative.
 */
fun resolveFanOutWaitMs(
    nowMs: Long,
    lastRequestAtMs: Long,
    lastFanOutAtMs: Long,
    settleDelayMs: Long,
    heartbeatIntervalMs: Long,
): Long = minOf(lastRequestAtMs + settleDelayMs, lastFanOutAtMs + heartbeatIntervalMs)
    .minus(nowMs)
    .coerceAtLeast(0)
