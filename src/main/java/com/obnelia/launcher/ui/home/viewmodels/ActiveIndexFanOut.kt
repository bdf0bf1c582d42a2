package com.obnelia.launcher.ui.home.viewmodels

import android.os.SystemClock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Throttle for publishing the active index.
 *
 * Every [request] commits immediately through [onImmediate]; the call to [onDue] is delayed until
 * no new request has arrived for [settleDelayMs], so only the settled index is published. While
 * requests keep arriving, a heartbeat publish (`onDue(false)`) fires once [heartbeatIntervalMs] has
 * passed since the previous publish. The final publish of a burst passes `true`.
 *
 * @param scope Scope the publish coroutines run in.
 * @param settleDelayMs Quiet time after the last request before the final publish (default 250ms).
 * @param heartbeatIntervalMs Time since the previous publish after which a heartbeat publish fires.
 * @param nowMs Monotonic clock.
 * @param onImmediate Runs synchronously on every request, before any delay.
 * @param onDue Publish callback; `true` for the final publish of a burst (and for [flush]), `false`
 *   for a heartbeat publish.
 */
class ActiveIndexFanOut(
    private val scope: CoroutineScope,
    private val settleDelayMs: Long = ACTIVE_INDEX_SETTLE_DELAY_MS,
    private val heartbeatIntervalMs: Long = ACTIVE_INDEX_HEARTBEAT_MS,
    private val nowMs: () -> Long = { SystemClock.uptimeMillis() },
    private val onImmediate: () -> Unit = {},
    private val onDue: suspend (settled: Boolean) -> Unit,
) {
    // Kept so that cancel() can stop a pending publish coroutine.
    private var job: Job? = null

    /**
     * True while a publish coroutine is running; further requests only update the timestamps it
     * reads instead of launching another one.
     */
    private var armed = false

    /** Bumped by [cancel], so a cancelled coroutine leaves [armed] to the one launched after it. */
    private var armGeneration: Long = 0L

    /** Monotonic timestamps of the last request and the last publish. */
    private var lastRequestAtMs: Long = 0L
    private var lastFanOutAtMs: Long = ACTIVE_INDEX_FAN_OUT_NEVER

    /**
     * Number of requests so far, and the number already covered by a publish. [flush] is a no-op
     * when they match.
     */
    private var requestSeq: Long = 0L
    private var publishedSeq: Long = 0L

    /** Commit the request via [onImmediate] and make sure a publish coroutine is running. */
    fun request() {
        // onImmediate runs before the counter and timestamp update, and even when a publish
        // coroutine is already running.
        onImmediate()
        requestSeq += 1L
        lastRequestAtMs = nowMs()
        // A running coroutine reads the updated timestamps, so it is not restarted.
        if (armed) return
        // Set before launch, so a request that arrives before the coroutine starts returns early
        // instead of launching a second one.
        armed = true
        val generation = armGeneration
        job = scope.launch {
            try {
                // Before the first wait: if the last publish is already a heartbeat interval ago,
                // the next publish is the final one.
                var checkpoint = nowMs() - lastFanOutAtMs >= heartbeatIntervalMs
                while (true) {
                    val wait = resolveFanOutWaitMs(
                        nowMs = nowMs(),
                        lastRequestAtMs = lastRequestAtMs,
                        lastFanOutAtMs = lastFanOutAtMs,
                        settleDelayMs = settleDelayMs,
                        heartbeatIntervalMs = heartbeatIntervalMs,
                    )
                    if (wait > 0L) {
                        delay(wait)
                        // After any wait, settled depends only on how long it has been since the
                        // last request.
                        checkpoint = false
                        continue
                    }
                    val now = nowMs()
                    // With the defaults, a publish at 0 and a request every 100ms, the heartbeat
                    // deadline is due at 500 while the last request is 0ms old, so settled is
                    // false.
                    val settled = checkpoint || now - lastRequestAtMs >= settleDelayMs
                    lastFanOutAtMs = now
                    // Recorded before the suspending onDue, so a flush during it finds nothing
                    // pending unless a newer request arrived.
                    publishedSeq = requestSeq
                    onDue(settled)
                    if (settled) break
                    checkpoint = false
                }
            } finally {
                // Reset for the next burst, also when the coroutine failed; after cancel(), which
                // already reset it, a newer coroutine may own the flag.
                if (generation == armGeneration) armed = false
            }
        }
    }

    /**
     * Publish the latest request immediately with `onDue(true)` if it has not been published yet,
     * cancelling any pending publish. No-op when nothing is pending.
     */
    fun flush() {
        if (publishedSeq == requestSeq) return
        cancel()
        publishedSeq = requestSeq
        // The next burst's heartbeat timing counts from this publish.
        lastFanOutAtMs = nowMs()
        // Launched outside job, so a later cancel() does not stop this publish.
        scope.launch { onDue(true) }
    }

    /** Cancel any pending publish. */
    fun cancel() {
        job?.cancel()
        job = null
        armGeneration += 1L
        // Reset here as well as in the coroutine's finally, so a request right after cancel
        // launches a new coroutine.
        armed = false
    }
}
