package com.obnelia.launcher.ui.home.browse

import android.os.SystemClock
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Drives the d-pad hold-repeat off the [BrowseRepeatEngine]: runs the tick coroutine and
 * publishes observable run state — [isRunActive] and the [hold] descriptor.
 */
class BrowseRepeatController(
    private val scope: CoroutineScope,
    private val nowMs: () -> Long = { SystemClock.uptimeMillis() },
) : BrowseHoldSource {

    // Always DEFAULT, but read fresh on each key and tick.
    private val spec: () -> BrowseMotionSpec = { BrowseMotionTuning.DEFAULT }

    private val engine = BrowseRepeatEngine(nowMs)

    private var isRunActiveState by mutableStateOf(false)

    /** True while the engine has an active repeat direction. */
    val isRunActive: Boolean get() = isRunActiveState

    // Current hold descriptor, republished on every run-state change.
    private var holdState by mutableStateOf<BrowseHoldRun?>(null)
    internal val hold: BrowseHoldRun? get() = holdState

    override fun currentHold(): BrowseHoldRun? = hold

    /** Counts run starts and restarts; passed into each published hold descriptor. */
    private var holdSeq = 0
    private var cameraOwnsRun = false

    private var tickJob: Job? = null

    /** Feeds a directional key event to the engine; always reports it as consumed. */
    fun onDirectionalKey(
        direction: BrowseStepDirection,
        isKeyDown: Boolean,
        repeatCount: Int,
        cameraOwnsDirection: Boolean = false,
        onStep: (BrowseStepDirection) -> Unit,
    ): Boolean {
        val nowSpec = spec()
        when (val outcome = if (isKeyDown) engine.onKeyDown(direction, repeatCount, nowSpec) else engine.onKeyUp(direction)) {
            is RepeatOutcome.Step -> {
                cameraOwnsRun = cameraOwnsDirection
                holdSeq += 1
                // The first step fires immediately on key down, before the tick loop's first
                // delay.
                onStep(outcome.direction)
                startTicking(outcome.direction, onStep)
            }
            // The engine restarted the run: retarget the tick loop.
            is RepeatOutcome.RunRestarted -> {
                cameraOwnsRun = cameraOwnsDirection
                holdSeq += 1
                // A restart emits no immediate step; it only retargets the tick loop and refreshes
                // camera ownership.
                BrowseProbe.onRepeatRunRestartedByPing(outcome.direction.name)
                startTicking(outcome.direction, onStep)
            }
            is RepeatOutcome.RunEnded -> stopTicking()
            RepeatOutcome.Ignored -> {}
        }
        // Recomputed from the engine after every key, including Ignored outcomes.
        isRunActiveState = engine.activeDirection != null
        publishHold()
        // Returns true even when the engine ignored the event.
        return true
    }

    private fun publishHold() {
        holdState = browseHoldRunFor(engine.activeDirection, engine.activeRunStartedAtMs, cameraOwnsRun, holdSeq)
    }

    private fun startTicking(heldDirection: BrowseStepDirection, onStep: (BrowseStepDirection) -> Unit) {
        // Cancels the previous loop so only one tick coroutine steps at a time.
        tickJob?.cancel()
        tickJob = scope.launch {
            while (isActive) {
                // A null wake exits without the RunEnded cleanup, so isRunActive is not cleared
                // here.
                val wake = engine.nextWakeMs(spec()) ?: break
                delay(wake)
                when (val outcome = engine.onTick(spec())) {
                    is RepeatOutcome.Step -> {
                        // Lateness is recorded on every step, even when the camera drives the run.
                        BrowseProbe.onRepeatDeadline(
                            engine.lastLatenessMs,
                            engine.coalescedDeadlines,
                        )
                        // When the camera drives the run, the engine keeps ticking but no step is
                        // emitted.
                        if (!browseCameraDrivesRun(cameraOwnsRun)) onStep(outcome.direction)
                    }
                    is RepeatOutcome.RunRestarted -> {}
                    is RepeatOutcome.RunEnded -> {
                        // Probe tag: the direction this tick loop was started for.
                        if (outcome.reason == RunEndReason.Watchdog) {
                            BrowseProbe.onRepeatRunEndedByWatchdog(heldDirection.name)
                        }
                        // A run ended by the engine clears state here without any key up.
                        isRunActiveState = false
                        cameraOwnsRun = false
                        publishHold()
                        break
                    }
                    RepeatOutcome.Ignored -> {}
                }
            }
        }
    }

    private fun stopTicking() {
        tickJob?.cancel()
        tickJob = null
    }

    fun reset() {
        stopTicking()
        // holdSeq is not reset, so hold sequence numbers keep rising across resets.
        engine.reset()
        isRunActiveState = false
        cameraOwnsRun = false
        holdState = null
    }
}
