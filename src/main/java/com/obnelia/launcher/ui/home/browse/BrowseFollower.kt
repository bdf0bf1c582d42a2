package com.obnelia.launcher.ui.home.browse

import android.os.SystemClock
import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.gestures.stopScroll
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameMillis
import androidx.compose.runtime.withFrameNanos
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.math.abs
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first

/**
 * Drives a browse surface's scroll: a chase spring that follows the focused [scrollTarget], the camera of an active
 * hold, and the crossing and tick bookkeeping around both. Every spring writer yields whenever [BrowseOwnership]
 * assigns motion to touch.
 *
 * [currentContentIndex] is the live content ordinate the chase's approach is measured from; when it reports null the
 * approach starts at [targetIndex].
 */
@Composable
fun BrowseFollower(
    targetIndex: Int,
    lastIndex: Int,
    scrollTarget: BrowseScrollTarget,
    profile: BrowseMotionProfile,
    scrollableState: ScrollableState,
    source: InteractionSource?,
    viewportPx: () -> Float,
    errorPx: () -> Float?,
    currentContentIndex: () -> Int?,
    onTeleport: suspend (Int) -> Unit,
    onInstantArrival: suspend (Int) -> Unit,
    probeView: String,
    binding: BrowseCameraBinding?,
    onArrived: suspend () -> Unit = {},
    onRunActiveChanged: (Boolean) -> Unit = {},
) {
    // All per-surface state is keyed on the scrollable, so a new scrollable gets a fresh runner
    // and restarts the actor.
    val runner = remember(scrollableState) { BrowseMotionRunner() }
    val wake = remember(scrollableState) { BrowseMotionWake() }
    val ownership = remember(scrollableState) { BrowseOwnership() }
    val currentCamera = rememberUpdatedState(binding)
    BrowseTouchOwnership(source, scrollableState, runner, ownership, currentCamera, probeView, onRunActiveChanged)
    // Starting at -1 makes the first command count as new. The intent seq starts at the current
    // value, so the initial intent is not a change.
    var lastHandledCommandSeq by remember(scrollableState) { mutableIntStateOf(-1) }
    var lastHandledIntentSeq by remember(scrollableState) { mutableIntStateOf(scrollTarget.intentSeq) }
    val holdSource = LocalBrowseHold.current
    val crossings = remember(scrollableState) { BrowseCrossingState(targetIndex) }
    val currentErrorPx = rememberUpdatedState(errorPx)
    val currentViewportPx = rememberUpdatedState(viewportPx)
    val currentOnArrived = rememberUpdatedState(onArrived)
    val currentOnRunActiveChanged = rememberUpdatedState(onRunActiveChanged)
    val currentOnTeleport = rememberUpdatedState(onTeleport)
    val currentContentIndexProvider = rememberUpdatedState(currentContentIndex)
    val currentOnInstantArrival = rememberUpdatedState(onInstantArrival)
    BrowseTouchCrossings(ownership, crossings, binding, probeView)

    // A new arrival command that asks for an instant landing skips the spring entirely; anything else is resolved
    // into echo / yield / chase against the current ownership.
    LaunchedEffect(targetIndex, lastIndex, profile, scrollTarget, runner) {
        // A negative lastIndex means there are no items, so there is nothing to chase or land on.
        if (lastIndex < 0) return@LaunchedEffect
        // Both seqs are recorded before branching, so a rerun of this effect for another key does
        // not treat the same intent or command as new.
        val followerTargetIntentChanged = scrollTarget.intentSeq != lastHandledIntentSeq
        if (followerTargetIntentChanged) lastHandledIntentSeq = scrollTarget.intentSeq
        val arrivalCommandChanged = scrollTarget.seq != lastHandledCommandSeq
        if (arrivalCommandChanged) lastHandledCommandSeq = scrollTarget.seq
        // An instant landing only applies to a command seen for the first time. A rerun with the
        // same seq goes through resolution like any other target.
        if (!arrivalCommandChanged || scrollTarget.arrival != Arrival.Instant) {
            when (
                resolveBrowseCommand(
                    ownership,
                    targetIndex,
                    followerTargetIntentChanged,
                    crossings.echo,
                )
            ) {
                // The target came from this follower's own crossing, so there is nothing to chase.
                BrowseCommand.OwnCrossingEcho -> return@LaunchedEffect
                BrowseCommand.YieldToTouch -> {
                    BrowseProbe.onFollowerYieldedToTouch(probeView, targetIndex)
                    return@LaunchedEffect
                }

                BrowseCommand.Chase -> {
                    // The tracker adopts the new target before the approach is armed.
                    controllerAdopt(crossings, targetIndex)
                    // Set up the approach now, against the CURRENT content index.
                    armApproach(
                        runner = runner,
                        profile = profile,
                        targetIndex = targetIndex,
                        lastIndex = lastIndex,
                        fromIndex = currentContentIndexProvider.value() ?: targetIndex,
                        probeView = probeView,
                        errorPx = currentErrorPx.value(),
                    )
                    // Arming alone does not wake the actor; the bump does.
                    runner.retarget()
                    wake.bump()
                    return@LaunchedEffect
                }
            }
        }
        // The instant path drops any spring run and reports it inactive before landing, then marks
        // the target aligned and motion idle.
        ownership.onExternalCommand()
        runner.abandon()
        currentOnRunActiveChanged.value(false)
        BrowseProbe.onFollowerInstantArrival(probeView, targetIndex, scrollTarget.seq)
        currentOnInstantArrival.value(targetIndex)
        crossings.onAligned(targetIndex)
        ownership.onMotionIdle()
    }

    // The motion actor: one long-lived loop of scroll sessions, restarted only when the scrollable, runner or wake
    // change. Everything else is read through the updated-state holders.
    LaunchedEffect(scrollableState, runner, wake) {
        runBrowseMotionActor(
            scrollableState = scrollableState,
            runner = runner,
            wake = wake,
            ownership = ownership,
            probeView = probeView,
            errorPx = { currentErrorPx.value() },
            viewportPx = { currentViewportPx.value() },
            cameraHold = cameraHold@{
                // A hold only counts when there is a binding, a current hold and a direction the
                // binding maps to a sign; otherwise the frame is driven by the spring.
                val camera = currentCamera.value ?: return@cameraHold null
                val run = holdSource?.currentHold() ?: return@cameraHold null
                val directionSign = camera.directionSign(run.direction) ?: return@cameraHold null
                BrowseCameraHold(run, directionSign, camera)
            },
            onTeleport = { index -> currentOnTeleport.value(index) },
            onCrossing = { crossing ->
                crossings.echo.onCrossing(crossing.toIndex)
                crossings.ticks.onRowCommitted(SystemClock.uptimeMillis())
                if (BrowseProbe.enabled) {
                    BrowseProbe.onCrossing(
                        probeView,
                        crossing,
                        crossingOffsetMilliItems(currentErrorPx.value(), currentCamera.value?.stepPx?.invoke()),
                        crossings.keyline.displacementPx.toLong(),
                    )
                }
                currentCamera.value?.onCrossing?.invoke(crossing.toIndex)
            },
            crossings = crossings,
            onRunActiveChanged = { active -> currentOnRunActiveChanged.value(active) },
            onArrived = { currentOnArrived.value() },
        )
    }

    // The tick clock rides authored holds and the [BrowseOwnership.touchOwns] latch together.
    BrowseTickClock(
        crossings = crossings,
        ownership = ownership,
        holdSource = holdSource,
        playTick = binding?.playTick,
    )
    BrowseSlotAlignment(
        enabled = binding?.contentPositionSteps != null,
        targetIndex = targetIndex,
        scrollTarget = scrollTarget,
        runner = runner,
        wake = wake,
        ownership = ownership,
        holding = { holdSource?.currentHold() != null },
        stepPx = { currentCamera.value?.stepPx?.invoke() },
        errorPx = { currentErrorPx.value() },
        probeView = probeView,
    )
}

private fun controllerAdopt(crossings: BrowseCrossingState, targetIndex: Int) {
    crossings.tracker.adopt(targetIndex)
}

/** Slot alignment only applies to surfaces that report a content position in steps. */
@Composable
private fun BrowseSlotAlignment(
    enabled: Boolean,
    targetIndex: Int,
    scrollTarget: BrowseScrollTarget,
    runner: BrowseMotionRunner,
    wake: BrowseMotionWake,
    ownership: BrowseOwnership,
    holding: () -> Boolean,
    stepPx: () -> Float?,
    errorPx: () -> Float?,
    probeView: String,
) {
    // Disabled surfaces get neither the idle realign nor the touch settle.
    if (!enabled) return
    BrowseIdleRealign(targetIndex, scrollTarget, runner, wake, ownership, holding, stepPx, errorPx, probeView)
    BrowseTouchSettle(runner, wake, ownership, holding, stepPx, errorPx, probeView)
}

/**
 * After a target change, polls up to 8 times, 160 ms apart, for a quiet moment (no touch, no hold, spring disarmed).
 * If the content then sits off its slot, the spring is re-armed to pull it back.
 */
@Composable
private fun BrowseIdleRealign(
    targetIndex: Int,
    scrollTarget: BrowseScrollTarget,
    runner: BrowseMotionRunner,
    wake: BrowseMotionWake,
    ownership: BrowseOwnership,
    holding: () -> Boolean,
    stepPx: () -> Float?,
    errorPx: () -> Float?,
    probeView: String,
) {
    LaunchedEffect(targetIndex, scrollTarget, runner) {
        // Gives up after about 1280 ms (8 × 160 ms) without a quiet moment. The first quiet moment
        // ends the polling whether or not a realign was needed.
        repeat(8) {
            delay(160L)
            if (!ownership.touchOwns && !holding() && !runner.armed) {
                if (!browseNeedsIdleRealign(errorPx(), stepPx(), 0.35f)) return@LaunchedEffect
                BrowseProbe.onFollowerIdleRealign(probeView, targetIndex, errorPx())
                runner.retarget()
                wake.bump()
                return@LaunchedEffect
            }
        }
    }
}

/** When touch gives up ownership, re-arms the spring if the content was left off its slot. */
@Composable
private fun BrowseTouchSettle(
    runner: BrowseMotionRunner,
    wake: BrowseMotionWake,
    ownership: BrowseOwnership,
    holding: () -> Boolean,
    stepPx: () -> Float?,
    errorPx: () -> Float?,
    probeView: String,
) {
    LaunchedEffect(ownership, runner, wake) {
        // snapshotFlow emits the current value on launch, so a surface that starts off its slot is
        // also realigned. collectLatest drops a check when ownership flips again.
        snapshotFlow { ownership.touchOwns }.collectLatest { touchOwns ->
            if (touchOwns || holding() || runner.armed) return@collectLatest
            if (!browseNeedsIdleRealign(errorPx(), stepPx(), 0.35f)) return@collectLatest
            runner.retarget()
            wake.bump()
        }
    }
}

/** Plays the shared tick while a hold is authored or touch owns motion. */
@Composable
private fun BrowseTickClock(
    crossings: BrowseCrossingState,
    ownership: BrowseOwnership,
    holdSource: BrowseHoldSource?,
    playTick: ((BrowseTickScheduler, Long) -> Unit)?,
) {
    val currentPlayTick = rememberUpdatedState(playTick)
    LaunchedEffect(crossings, ownership, holdSource) {
        // collectLatest cancels the frame loop as soon as neither a hold nor touch is active.
        snapshotFlow { holdSource?.currentHold() != null || ownership.touchOwns }.collectLatest { active ->
            if (!active) return@collectLatest
            while (true) {
                // The tick is offered once per frame; playTick is read through updated state, so a
                // new binding does not restart the clock.
                withFrameMillis {
                    currentPlayTick.value?.invoke(crossings.ticks, SystemClock.uptimeMillis())
                }
            }
        }
    }
}

/** Plans the chase's opening move: a teleport when the distance is long, otherwise a glide. */
private fun armApproach(
    runner: BrowseMotionRunner,
    profile: BrowseMotionProfile,
    targetIndex: Int,
    lastIndex: Int,
    fromIndex: Int,
    probeView: String,
    errorPx: Float?,
) {
    // The teleport distance counts items or rows per profile; rows and the jump arrival scale by the stride.
    val spec = BrowseMotionTuning.DEFAULT
    // Coerced to at least 1 so row distances and the jump arrival never collapse to zero. For
    // example, a stride of 4 turns 3 rows into 12 items.
    val stride = profile.stride.coerceAtLeast(1)
    val approach = resolveApproach(
        fromIndex = fromIndex,
        toIndex = targetIndex,
        teleportThreshold = when (profile.teleportUnit) {
            BrowseTeleportUnit.Items -> spec.followTeleportItems
            BrowseTeleportUnit.Rows -> spec.followTeleportRows * stride
        },
        arrivalItems = spec.followJumpArrivalItems * stride,
        lastIndex = lastIndex,
    )
    when (approach) {
        is FollowApproach.Teleport -> {
            runner.requestTeleport(
                BrowseTeleportRequest(
                    fromIndex = fromIndex,
                    toIndex = targetIndex,
                    landAtIndex = approach.landAtIndex,
                ),
            )
        }

        // A glide is only logged here; the caller's retarget is what starts it.
        FollowApproach.Glide -> BrowseProbe.onFollowerGlide(
            view = probeView,
            toIndex = targetIndex,
            startErrorPx = errorPx,
        )
    }
}

/** Tracks who owns motion and keeps spring writers off the scrollable while touch owns it. */
@Composable
private fun BrowseTouchOwnership(
    interactionSource: InteractionSource?,
    scrollableState: ScrollableState,
    runner: BrowseMotionRunner,
    ownership: BrowseOwnership,
    camera: State<BrowseCameraBinding?>,
    probeView: String,
    onRunActiveChanged: (Boolean) -> Unit,
) {
    // With no interaction source, none of the ownership tracking below is launched.
    if (interactionSource == null) return
    val currentOnRunActiveChanged = rememberUpdatedState(onRunActiveChanged)
    LaunchedEffect(ownership, probeView) {
        // snapshotFlow emits the current owner first; seeding lastOwner with it keeps that first
        // emission from being logged as a change.
        var lastOwner = ownership.owner
        snapshotFlow { ownership.owner }.collect { owner ->
            if (owner == lastOwner) return@collect
            BrowseProbe.onOwnershipChanged(probeView, lastOwner, owner)
            lastOwner = owner
        }
    }
    val report = LocalBrowseTouchReport.current
    LaunchedEffect(ownership, report) {
        snapshotFlow { ownership.touchOwns }.collect { touchOwns ->
            if (camera.value != null) report(touchOwns)
            camera.value?.onTouchOwnershipChanged?.invoke(touchOwns)
        }
    }
    LaunchedEffect(interactionSource, runner, ownership, scrollableState) {
        interactionSource.interactions.collect { interaction ->
            if (ownership.onInteraction(interaction)) {
                runner.abandon()
                currentOnRunActiveChanged.value(false)
            }
        }
    }
    LaunchedEffect(scrollableState, ownership) {
        // Ownership also follows scroll-in-progress, not only raw interactions.
        snapshotFlow { scrollableState.isScrollInProgress }.collect { inProgress ->
            ownership.onScrollInProgressChanged(inProgress)
        }
    }
    LaunchedEffect(scrollableState, ownership) {
        snapshotFlow { ownership.owner }.collectLatest {
            // A spring writer stops as soon as it loses the right to scroll.
            if (!ownership.mayScroll) scrollableState.stopScroll(MutatePriority.Default)
        }
    }
}

/** The session loop: waits for driveable work, drains a pending teleport, then runs one scroll session. */
private suspend fun runBrowseMotionActor(
    scrollableState: ScrollableState,
    runner: BrowseMotionRunner,
    wake: BrowseMotionWake,
    ownership: BrowseOwnership,
    probeView: String,
    errorPx: () -> Float?,
    viewportPx: () -> Float,
    cameraHold: () -> BrowseCameraHold?,
    onTeleport: suspend (Int) -> Unit,
    onCrossing: (BrowseCrossing) -> Unit,
    crossings: BrowseCrossingState,
    onRunActiveChanged: (Boolean) -> Unit,
    onArrived: suspend () -> Unit,
) {
    // Starting at the current seq means a bump made before the actor launched does not count as
    // new work.
    var handledWake = wake.seq
    var lastReportedVelocity = 0f
    while (true) {
        handledWake = awaitDriveable(wake, ownership, runner, cameraHold, handledWake)
        // A pending teleport lands before the session runs.
        runner.consumeTeleport()?.let { teleport ->
            BrowseProbe.onFollowerTeleport(
                view = probeView,
                fromIndex = teleport.fromIndex,
                toIndex = teleport.toIndex,
                landAtIndex = teleport.landAtIndex,
            )
            onTeleport(teleport.landAtIndex)
        }
        // Nothing to drive: neither spring intent nor an active hold.
        if (!runner.armed && cameraHold() == null) continue
        runner.onSessionStarted()
        onRunActiveChanged(true)
        // onSessionStarted is always paired with onSessionEnded, even when the session is
        // preempted or the actor is cancelled.
        try {
            try {
                scrollableState.scroll(MutatePriority.Default) {
                    var holdWasActive = false
                    var contentMovedPx = 0f
                    var lastHold: BrowseCameraHold? = null
                    var keylineRunSeq = Int.MIN_VALUE
                    // Re-checked every frame, so a change of owner, a new teleport or the end of a
                    // hold stops the session within one frame.
                    while (sessionShouldContinue(ownership, runner, cameraHold() != null)) {
                        withFrameNanos { now ->
                            val spec = BrowseMotionTuning.DEFAULT
                            // For example, a 1000 px viewport at 2 screens/sec caps the spring at
                            // 2000 px/sec.
                            val maxPxPerSec = viewportPx() * spec.followMaxSpeedScreensPerSec
                            val hold = cameraHold()
                            val step = if (hold != null) {
                                holdWasActive = true
                                lastHold = hold
                                runner.onCameraFrame(
                                    now,
                                    SystemClock.uptimeMillis() - hold.run.startedAtMs,
                                    hold.binding.stepPx(),
                                    hold.directionSign,
                                    spec,
                                    maxPxPerSec,
                                    errorPx(),
                                    hold.binding.rates(),
                                )
                            } else {
                                // The hold just ended: land its release, then hand the camera back to the spring.
                                if (holdWasActive) {
                                    // Order matters: the release landing reads the camera's
                                    // velocity, its driving flag and the keyline displacement, so
                                    // it must run before the hand-off to the spring and before the
                                    // keyline reset.
                                    holdWasActive = false
                                    commitReleaseLanding(
                                        lastHold,
                                        runner,
                                        spec,
                                        crossings.tracker,
                                        crossings.keyline.displacementPx,
                                        onCrossing,
                                    )
                                    runner.handOffCameraToSpring()
                                    crossings.keyline.reset()
                                }
                                runner.onFrame(now, errorPx(), spec, maxPxPerSec)
                            }
                            // Consumed can be less than the step at the content edges, so the
                            // keyline is fed both the commanded and the consumed delta.
                            val consumed = if (step != null) scrollBy(step.deltaPx) else 0f
                            // contentMovedPx always carries the previous frame's movement into the
                            // next commitCrossing. Without a hold it is the raw consumed scroll;
                            // with a hold it is what the keyline reports.
                            if (hold == null) {
                                contentMovedPx = consumed
                                return@withFrameNanos
                            }
                            // Commanded velocity is only reported while a hold drives the camera.
                            lastReportedVelocity =
                                reportCommandedVelocity(probeView, runner, lastReportedVelocity, hold)
                            commitCrossing(
                                hold,
                                crossings.tracker,
                                crossings.keyline.displacementPx,
                                contentMovedPx,
                                onCrossing,
                            )
                            // A new hold run starts its keyline from scratch.
                            if (hold.run.seq != keylineRunSeq) {
                                crossings.keyline.reset()
                                keylineRunSeq = hold.run.seq
                            }
                            contentMovedPx = crossings.keyline.onCameraFrame(
                                step?.deltaPx ?: 0f,
                                consumed,
                                hold.directionSign,
                                viewportPx() * spec.holdEdgeYieldViewportFraction,
                            )
                            // The edge flag is consumed, so onEdgeReached fires once per reach.
                            if (crossings.keyline.consumeEdgeReached()) {
                                hold.binding.onEdgeReached()
                            }
                        }
                    }
                }
            } catch (ownershipChanged: CancellationException) {
                // Only the scroll itself is expected to be cancelled here, by stopScroll when
                // ownership moves. If the actor's own coroutine was cancelled, this rethrows so
                // the loop ends instead of swallowing it.
                coroutineContext.ensureActive()
                BrowseProbe.onFollowerPreempted(probeView, ownershipChanged.message)
            }
        } finally {
            runner.onSessionEnded()
        }
        if (runner.cappedFrames > 0) {
            BrowseProbe.onFollowerSpeedCapped(view = probeView, cappedFrames = runner.cappedFrames)
        }
        // A session can end with the spring still armed, for example when preempted by touch or
        // stopped for a pending teleport, so the active flag follows armed rather than dropping to
        // false.
        onRunActiveChanged(runner.armed)
        if (!runner.armed) {
            // The spring stopped: motion is idle and pending crossing echoes are dropped.
            ownership.onMotionIdle()
            crossings.echo.clear()
        }
        // Arrival is reported for the committed index, and only when the spring settled on its own
        // target.
        if (runner.settledOnTarget) {
            // Only a spring that settled on its own target reports alignment and arrival.
            crossings.onAligned(crossings.tracker.committedIndex)
            onArrived()
        }
    }
}

/**
 * Whether the current session may continue: the ownership check has priority because every spring writer must yield
 * whenever touch owns motion; a pending teleport ends the session so it can land, and otherwise either spring intent
 * or an active hold keeps it alive.
 */
private fun sessionShouldContinue(
    ownership: BrowseOwnership,
    runner: BrowseMotionRunner,
    holding: Boolean,
): Boolean = ownership.mayScroll && runner.pendingTeleport == null && (runner.armed || holding)

/**
 * Waits until the actor may scroll: touch does not own motion, and the runner is armed, a hold is active or the wake
 * seq moved past [handledWake]. Returns the wake seq seen afterwards.
 */
private suspend fun awaitDriveable(
    wake: BrowseMotionWake,
    ownership: BrowseOwnership,
    runner: BrowseMotionRunner,
    cameraHold: () -> BrowseCameraHold?,
    handledWake: Int,
): Int {
    // runner.armed is read in the predicate, not in the snapshot block, so arming alone does not
    // re-emit. Callers pair retarget() with wake.bump() for that reason.
    snapshotFlow {
        BrowseActorGate(
            wakeSeq = wake.seq,
            touchOwns = ownership.touchOwns,
            holding = cameraHold() != null,
        )
    }.first { gate -> !gate.touchOwns && (runner.armed || gate.holding || gate.wakeSeq != handledWake) }
    return wake.seq
}

/** Commits a crossing when the hold's keyline, shifted by [keylineShiftPx], lands on a new index. */
private fun commitCrossing(
    hold: BrowseCameraHold,
    tracker: BrowseCrossingTracker,
    keylineShiftPx: Float,
    contentMovedPx: Float,
    onCrossing: (BrowseCrossing) -> Unit,
) {
    // No commit when the keyline does not resolve to an index.
    val index = hold.binding.keylineIndex(keylineShiftPx) ?: return
    tracker.onKeylineIndex(index, contentMovedPx, hold.directionSign)?.let(onCrossing)
}

/** On release, commits the index the camera will carry the keyline to, if the camera was still driving. */
private fun commitReleaseLanding(
    hold: BrowseCameraHold?,
    runner: BrowseMotionRunner,
    spec: BrowseMotionSpec,
    tracker: BrowseCrossingTracker,
    keylineShiftPx: Float,
    onCrossing: (BrowseCrossing) -> Unit,
) {
    // A release commits only if the camera was still driving; otherwise the spring already owns
    // the landing.
    if (hold == null || !runner.cameraDriving) return
    val carryPx = browseReleaseCarryPx(
        runner.velocityPxPerSec,
        spec.followStiffness,
        hold.binding.stepPx(),
        spec.followReleaseCarrySteps,
    )
    // The carry estimated from release velocity is added to the keyline shift, so the committed
    // index is where the keyline will come to rest.
    val index = hold.binding.keylineIndex(keylineShiftPx + carryPx) ?: return
    tracker.onReleaseLanding(index, hold.directionSign)?.let(onCrossing)
}

/**
 * Reports the camera's COMMANDED steps/sec into [BrowseProbe] only when it moves a full quantum. The poll is as fast
 * as the actor's frame loop, so the quantum is what keeps the log finite.
 */
private fun reportCommandedVelocity(
    probeView: String,
    runner: BrowseMotionRunner,
    lastReportedVelocity: Float,
    hold: BrowseCameraHold,
): Float {
    val velocity = runner.cameraStepsPerSec
    // Non-positive velocities are never reported. With a quantum of 1, going from 3.4 to 4.2
    // steps/sec is skipped, while 3.4 to 4.5 is logged and becomes the new reference.
    if (velocity <= 0f || abs(velocity - lastReportedVelocity) < PROBE_VELOCITY_QUANTUM_STEPS_PER_SEC) {
        return lastReportedVelocity
    }
    BrowseProbe.onHoldVelocity(probeView, velocity, SystemClock.uptimeMillis() - hold.run.startedAtMs)
    return velocity
}

/** Steps/sec change that earns a fresh [BrowseProbe.onHoldVelocity] sample. */
private const val PROBE_VELOCITY_QUANTUM_STEPS_PER_SEC = 1f
