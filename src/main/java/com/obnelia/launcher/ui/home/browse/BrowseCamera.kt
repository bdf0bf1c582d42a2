package com.obnelia.launcher.ui.home.browse

import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.lazy.LazyListLayoutInfo
import kotlin.math.abs

/** How a [BrowseScrollTarget] is reached: a spring glide, or an instant cut. */
enum class Arrival {
    Glide,
    Instant,
}

/** Which part of the viewport the followed item is held at. */
enum class BrowseAnchor {
    /** The focused item sits on the viewport's centre keyline. */
    CentreOnFocus,

    /** The focused item only has to stay visible, with padding. */
    KeepVisibleWithPadding,
}

/** One committed crossing of the keyline from [fromIndex] to [toIndex], skipping [coalescedSteps] rows. */
data class BrowseCrossing(
    val fromIndex: Int,
    val toIndex: Int,
    val coalescedSteps: Int,
)

/**
 * What a surface hands the follower so a held direction can drive its camera: the sign a
 * direction scrolls in ([directionSign], null for a direction the camera does not drive), the
 * pitch of one step, the hold rates (null for the list rates), the index under the keyline
 * shifted by a px offset, the selection commit for a crossing, the edge bump, the live content
 * position in steps (null when the surface has no slot), the touch ownership report and the tick.
 */
class BrowseCameraBinding(
    val directionSign: (BrowseStepDirection) -> Int?,
    val stepPx: () -> Float?,
    val holdRates: (() -> BrowseHoldRates)?,
    val keylineIndex: (Float) -> Int?,
    val onCrossing: (Int) -> Unit,
    val onEdgeReached: () -> Unit,
    val contentPositionSteps: (() -> Float?)? = null,
    val onTouchOwnershipChanged: (Boolean) -> Unit = {},
    val playTick: ((BrowseTickScheduler, Long) -> Unit)? = null,
) {
    /** The hold rates of this surface; the list's when it names none. */
    fun rates(): BrowseHoldRates = holdRates?.invoke() ?: listHoldRates(BrowseMotionTuning.DEFAULT)
}

/** A held direction whose camera motion the follower drives. */
data class BrowseHoldRun(
    val direction: BrowseStepDirection,
    val startedAtMs: Long,
    val seq: Int,
)

/** Publishes the current camera-driven hold, or null. */
interface BrowseHoldSource {
    fun currentHold(): BrowseHoldRun?
}

/** The camera drives the run's motion (and no discrete steps are emitted) when it owns the run. */
internal fun browseCameraDrivesRun(cameraOwnsRun: Boolean): Boolean = cameraOwnsRun

/** The hold descriptor for an active run the camera owns; null otherwise. */
internal fun browseHoldRunFor(
    direction: BrowseStepDirection?,
    startedAtMs: Long?,
    cameraOwnsRun: Boolean,
    seq: Int,
): BrowseHoldRun? {
    if (direction == null || startedAtMs == null || !browseCameraDrivesRun(cameraOwnsRun)) return null
    return BrowseHoldRun(direction, startedAtMs, seq)
}

/** One frame's view of a hold: the run, the sign it scrolls in and the surface's binding. */
class BrowseCameraHold(
    val run: BrowseHoldRun,
    val directionSign: Int,
    val binding: BrowseCameraBinding,
)

/** What the follower does with a new target. */
enum class BrowseCommand {
    /** The target is this follower's own crossing coming back. */
    OwnCrossingEcho,

    /** Touch owns motion; the target is only recorded. */
    YieldToTouch,

    /** Chase the target with the spring. */
    Chase,
}

/**
 * Resolves a new target against ownership: an echo of a crossing this follower committed is
 * dropped, a target touch may not be moved for yields, anything else is chased.
 */
internal fun resolveBrowseCommand(
    ownership: BrowseOwnership,
    targetIndex: Int,
    intentChanged: Boolean,
    echo: BrowseCrossingEcho,
): BrowseCommand {
    if (!intentChanged && echo.consume(targetIndex)) return BrowseCommand.OwnCrossingEcho
    if (!ownership.admitsTarget(isDeliberate = intentChanged)) return BrowseCommand.YieldToTouch
    return BrowseCommand.Chase
}

/** The indices this follower's crossings committed, until the selection echoes them back. */
class BrowseCrossingEcho {
    private val pending = ArrayDeque<Int>()

    fun onCrossing(index: Int) {
        pending.addLast(index)
        // Only the recent crossings can still echo back.
        while (pending.size > MAX_PENDING_ECHOES) pending.removeFirst()
    }

    /** True when [index] is a pending crossing; it and the crossings before it are dropped. */
    fun consume(index: Int): Boolean {
        val position = pending.indexOf(index)
        if (position < 0) return false
        repeat(position + 1) { pending.removeFirst() }
        return true
    }

    fun clear() = pending.clear()

    private companion object {
        const val MAX_PENDING_ECHOES = 64
    }
}

/**
 * The keyline's yield at a content edge: what the camera commands but the scrollable does not
 * consume moves the keyline instead, up to a limit, so a hold still walks the last items.
 */
class BrowseKeylineYield {
    var displacementPx: Float = 0f
        private set
    private var edgeReached = false
    private var atEdge = false

    /** Returns how far the content moved under the keyline this frame. */
    fun onCameraFrame(commandedPx: Float, consumedPx: Float, directionSign: Int, maxYieldPx: Float): Float {
        val unconsumed = commandedPx - consumedPx
        if (abs(unconsumed) < EDGE_EPSILON_PX) {
            atEdge = false
            return consumedPx
        }
        val before = displacementPx
        val limit = maxYieldPx.coerceAtLeast(0f)
        displacementPx = (displacementPx + unconsumed).coerceIn(-limit, limit)
        val moved = displacementPx - before
        // The edge is reached when the yield is used up in the held direction.
        if (abs(moved) < EDGE_EPSILON_PX && directionSign != 0 && unconsumed * directionSign > 0f) {
            if (!atEdge) edgeReached = true
            atEdge = true
        }
        return consumedPx + moved
    }

    fun consumeEdgeReached(): Boolean = edgeReached.also { edgeReached = false }

    fun reset() {
        displacementPx = 0f
        edgeReached = false
        atEdge = false
    }

    private companion object {
        const val EDGE_EPSILON_PX = 0.5f
    }
}

/** What the motion actor waits on. */
internal data class BrowseActorGate(
    val wakeSeq: Int,
    val touchOwns: Boolean,
    val holding: Boolean,
)

/** A touch drag takes ownership (true: spring writers must stop); its end hands over to a fling. */
internal fun BrowseOwnership.onInteraction(interaction: Interaction): Boolean = when (interaction) {
    is DragInteraction.Start -> {
        onDragStart()
        true
    }
    is DragInteraction.Stop -> {
        onDragStopped()
        false
    }
    is DragInteraction.Cancel -> {
        onDragCancelled()
        false
    }
    else -> false
}

/** The native scroll settling ends a touch fling. */
internal fun BrowseOwnership.onScrollInProgressChanged(inProgress: Boolean) {
    if (!inProgress) onNativeScrollSettled()
}

/** The browse keyline: the centre of the viewport span. */
fun browseCentreKeylineOffsetPx(viewportStartOffset: Int, viewportEndOffset: Int): Float =
    (viewportStartOffset + viewportEndOffset) / 2f

/** The visible item whose centre is nearest [offsetPx]; the first on a tie, null when none is laid out. */
internal fun browseKeylineIndex(offsetPx: Float, visibleItems: BrowseViewportItems): Int? {
    if (visibleItems.isEmpty()) return null
    var best = 0
    var bestDistance = Float.MAX_VALUE
    for (position in 0 until visibleItems.count) {
        val distance = abs(visibleItems.centrePxAt(position) - offsetPx)
        if (distance < bestDistance) {
            bestDistance = distance
            best = position
        }
    }
    return visibleItems.indexAt(best)
}

/** [browseKeylineIndex] over a lazy list's visible items. */
fun browseKeylineIndex(layoutInfo: LazyListLayoutInfo, offsetPx: Float): Int? =
    browseKeylineIndex(offsetPx, layoutInfo.browseViewportItems())

/**
 * The scroll sign a held [direction] drives the camera in, on the profile's axis; null for a
 * direction that steps across it.
 */
internal fun browseCameraDirectionSign(direction: BrowseStepDirection, profile: BrowseStepProfile): Int? =
    when (profile.axis) {
        BrowseStepAxis.Horizontal -> browseHorizontalDisplaySign(direction)
        BrowseStepAxis.Vertical, BrowseStepAxis.Grid -> when (direction) {
            BrowseStepDirection.Down -> 1
            BrowseStepDirection.Up -> -1
            BrowseStepDirection.Left, BrowseStepDirection.Right -> null
        }
    }
