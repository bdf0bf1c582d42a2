package com.obnelia.launcher.ui.home.browse

import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import kotlin.math.roundToInt

/**
 * The vertical scroll state of the browse wheel, counted in **continuous**
 * item-index units.
 *
 * [positionItems] moves in fractional steps and is clamped against the wheel's
 * `lastIndex`; its rounded value is the [contentIndex] the keyline rests over.
 *
 * Physical scrolling goes through [scrollableState]; [onGeometry] re-clamps the
 * position whenever the layout reports a new pitch or last index.
 *
 * `lastIndex` and `pitchPx` are written from the layout pass, which is why they
 * are Compose state: readers of [positionSteps], [stepPx], [keylineIndex] or
 * [errorPx] observe geometry changes.
 */
class BrowseWheelScrollState(initialIndex: Int) {

    /**
     * A negative start index becomes 0. The upper bound is applied only once onGeometry reports a
     * last index.
     */
    private val positionItemsState = mutableFloatStateOf(initialIndex.coerceAtLeast(0).toFloat())

    /** Continuous scroll position in item units. */
    var positionItems: Float
        get() = positionItemsState.floatValue
        private set(value) { positionItemsState.floatValue = value }

    private val pitchPxState = mutableFloatStateOf(0f)
    private var pitchPx: Float
        get() = pitchPxState.floatValue
        set(value) { pitchPxState.floatValue = value }

    // -1 until the wheel lays out.
    private val lastIndexState = mutableIntStateOf(-1)
    private var lastIndex: Int
        get() = lastIndexState.intValue
        set(value) { lastIndexState.intValue = value }

    val scrollableState: ScrollableState = ScrollableState { deltaPx -> consumeScrollPx(deltaPx) }

    /** Interaction source for direct touch on the wheel. */
    val interactionSource: MutableInteractionSource = MutableInteractionSource()

    /** Content index the keyline currently rests over. */
    val contentIndex: Int get() = positionItems.roundToInt()

    /** Wheel geometry from the layout pass — re-clamps [positionItems] over the new range. */
    fun onGeometry(pitchPx: Float, lastIndex: Int) {
        // A negative pitch is stored as 0, so the wheel then behaves as before layout: scrolling
        // consumes nothing and the reads return null.
        this.pitchPx = pitchPx.coerceAtLeast(0f)
        this.lastIndex = lastIndex
        positionItems = browseWheelClampedPosition(positionItems, lastIndex)
    }

    /**
     * Scroll by a per-frame pixel [deltaPx]; returns the pixels actually
     * consumed, which is less than [deltaPx] at a bound and zero before layout.
     */
    fun consumeScrollPx(deltaPx: Float): Float {
        // A zero pitch would divide by zero below. Returning 0 reports the whole delta as
        // unconsumed.
        val pitch = pitchPx.takeIf { it > 0f } ?: return 0f
        val from = positionItems
        val target = browseWheelClampedPosition(from + deltaPx / pitch, lastIndex)
        positionItems = target
        // With pitch 100 and from 2.0, a delta of 250 aims at 4.5. If the clamp stops at 4.0, this
        // returns 200 rather than 250.
        return (target - from) * pitch
    }

    /** Snap to a whole integer index (a click, or the initial selection). */
    fun snapTo(index: Int) {
        positionItems = browseWheelClampedPosition(index.toFloat(), lastIndex)
    }

    // -- continuous reads ------------------------------------------------------------

    /**
     * Current continuous scroll position in item units, or null before the first
     * layout has established real geometry.
     */
    fun positionSteps(): Float? =
        if (pitchPx > 0f && lastIndex >= 0) positionItems else null

    /** One row pitch in pixels, or null before layout. */
    fun stepPx(): Float? = pitchPx.takeIf { it > 0f }

    /**
     * The item nearest to the keyline, given the keyline's [shiftPx] from
     * viewport centre, or null before layout.
     */
    fun keylineIndex(shiftPx: Float): Int? {
        val pitch = pitchPx.takeIf { it > 0f } ?: return null
        // The keyline shift is turned into item units so it can be compared with positionItems.
        return browseWheelKeylineIndex(positionItems, shiftPx / pitch, lastIndex)
    }

    /**
     * Signed keyline error for [targetIndex] in pixels: scrolling by this
     * distance brings the target index to the current position.
     */
    fun errorPx(targetIndex: Int): Float? {
        val pitch = pitchPx.takeIf { it > 0f } ?: return null
        // Without this check, coerceIn(0, -1) would throw, because its range is empty before
        // layout.
        if (lastIndex < 0) return null
        val target = targetIndex.coerceIn(0, lastIndex).toFloat()
        // With position 2.5, target 4 and pitch 80, this returns 120. A negative value means the
        // target lies before the position.
        return (target - positionItems) * pitch
    }
}
