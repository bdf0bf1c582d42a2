package com.obnelia.launcher.ui.home.browse

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.sign
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/*
 * Pure, framework-free math for the browse list's "slot machine" mode: row count and pitch,
 * reel padding, distance-based scale/alpha/parting/title falloff, and title marquee planning.
 */

/**
 * Visible row count, at least 1 and forced odd, so a single row sits on the centre keyline and
 * neighbours never straddle it.
 */
fun browseSlotVisibleRowCount(requestedRows: Int): Int {
    // Any request below 1, including 0 or negative, becomes 1. An even count is bumped up, so 4
    // becomes 5 while 5 stays 5.
    val rows = requestedRows.coerceAtLeast(1)
    return if (rows % 2 == 1) rows else rows + 1
}

/** One row pitch for [visibleRows] visible rows across the laid-out browse viewport. */
fun browseSlotRowPitchPx(
    viewportPx: Float,
    visibleRows: Int,
): Float {
    if (viewportPx <= 0f) return 0f
    // The pitch divides by the odd-adjusted count, not the request: a 1000 px viewport with 4
    // requested rows gives 1000 / 5 = 200.
    return viewportPx / browseSlotVisibleRowCount(visibleRows)
}

/** Vertical reel inset that places row 0's centre exactly on the viewport half-point. */
fun browseSlotContentPaddingPx(
    viewportPx: Float,
    rowPitchPx: Float,
): Float = (viewportPx / 2f - rowPitchPx / 2f).coerceAtLeast(0f)

/**
 * Smoothstep falloff: 0 at the centre, rising to 1 at and beyond [falloffRows]. A non-positive
 * [falloffRows] gives 0 exactly at the centre and 1 everywhere else.
 */
fun browseSlotFalloff(
    distanceRows: Float,
    falloffRows: Float,
): Float {
    // This guard avoids dividing by a zero or negative falloff below.
    if (falloffRows <= 0f) return if (distanceRows == 0f) 0f else 1f
    val t = (abs(distanceRows) / falloffRows).coerceIn(0f, 1f)
    // Smoothstep 3t² − 2t³ eases in and out. For example, t = 0.25 gives 0.15625, t = 0.5 gives
    // 0.5, and t = 1 gives 1.
    return t * t * (3f - 2f * t)
}

/** Scale drop towards the minimum scale as a row departs from the centre row. */
fun browseSlotRowScale(
    distanceRows: Float,
    spec: BrowseMotionSpec,
): Float =
    lerp(
        start = 1f,
        end = spec.rouletteMinScale,
        fraction = browseSlotFalloff(distanceRows, spec.rouletteFalloffItems),
    )

/** Matching alpha decay. */
fun browseSlotRowAlpha(
    distanceRows: Float,
    spec: BrowseMotionSpec,
): Float =
    lerp(
        start = 1f,
        end = spec.rouletteMinAlpha,
        fraction = browseSlotFalloff(distanceRows, spec.rouletteFalloffItems),
    )

/** Signed extra offset that parts rows away from the centre row, in px. */
fun browseSlotRowPartingPx(
    distanceRows: Float,
    rowPitchPx: Float,
    spec: BrowseMotionSpec,
): Float {
    // Each side of the centre takes half the extra pitch. sign(0) is 0, so the centre row itself
    // never moves.
    val half = spec.slotPartingExtraPitch.toFloat() / 2f
    val fraction = browseSlotFalloff(distanceRows, spec.slotHeightFactor.toFloat() / 2f)
    return sign(distanceRows) * half * rowPitchPx * fraction
}

/** Title scale: [BrowseMotionSpec.slotTitleScale] at the centre, easing to 1 away from it. */
fun browseSlotTitleScale(
    distanceRows: Float,
    spec: BrowseMotionSpec,
): Float =
    lerp(
        start = spec.slotTitleScale,
        end = 1f,
        fraction = browseSlotFalloff(distanceRows, spec.slotHeightFactor.toFloat() / 2f),
    )

/** Visible row height as a factor of the row pitch. */
fun browseSlotHeightPx(
    rowPitchPx: Float,
    spec: BrowseMotionSpec,
): Float = rowPitchPx * spec.slotHeightFactor

/**
 * Resolve title-marquee behaviour from the system animation scale, settled state, and measured
 * overflow. A disabled scale is static even when settled. The velocity is at least the spec's
 * minimum and fast enough to cover [travelDp] within [BrowseMotionSpec.slotMarqueeMaxPassMs].
 */
fun browseTitleMarqueePlan(
    animatorDurationScale: Float,
    settled: Boolean,
    travelDp: Float,
    spec: BrowseMotionSpec,
): BrowseTitleMarqueePlan {
    // Each case is static: animations off, still moving, or a title that fits with nothing to
    // travel.
    if (animatorDurationScale <= 0f) return BrowseTitleMarqueePlan.Static
    if (!settled) return BrowseTitleMarqueePlan.Static
    if (travelDp <= 0f) return BrowseTitleMarqueePlan.Static
    val maxPassSeconds = spec.slotMarqueeMaxPassMs.toFloat() / MILLIS_PER_SECOND
    // The speed that finishes one pass in the max pass time, e.g. 120 dp over 4000 ms gives 30
    // dp/s. It is raised to the spec minimum if slower.
    val capped = travelDp / maxPassSeconds
    return BrowseTitleMarqueePlan(
        running = true,
        velocityDpPerSec = max(spec.slotMarqueeMinVelocityDpPerSec, capped),
        iterations = spec.slotMarqueeIterations,
    )
}

/**
 * Signed row distance from the keyline for an arbitrary window index, measured from the current
 * anchor's [anchorOffsetPx]/[anchorSizePx] and stepping by the uniform [rowPitchPx] for other
 * indices. Positive is below the keyline.
 */
fun browseSlotRowDistanceRows(
    index: Int,
    anchorIndex: Int,
    anchorOffsetPx: Int,
    anchorSizePx: Int,
    rowPitchPx: Float,
    keylinePx: Float,
): Float {
    // A zero pitch means no layout yet; every row then reads as sitting on the keyline.
    if (rowPitchPx <= 0f) return 0f
    // Only the anchor's measured size is used. Other rows step by the uniform pitch, e.g. anchor
    // offset 400, size 200, one row below, pitch 200 gives a centre of 700.
    val centreInViewportPx = anchorOffsetPx + anchorSizePx / 2f + (index - anchorIndex) * rowPitchPx
    return (centreInViewportPx - keylinePx) / rowPitchPx
}

/** Signed distance from a row's own measured centre to the live keyline, in rows. */
fun browseSlotRowOwnCentreDistanceRows(
    rowOffsetPx: Int,
    rowSizePx: Int,
    rowPitchPx: Float,
    keylinePx: Float,
): Float {
    if (rowPitchPx <= 0f) return 0f
    return (rowOffsetPx + rowSizePx / 2f - keylinePx) / rowPitchPx
}

/**
 * Whether the slot row should be adopted: only after a user drag, not during a programmatic
 * scroll, and only when it differs from the active index.
 */
fun shouldAdoptSlotRow(
    programmaticScroll: Boolean,
    userDragged: Boolean,
    slotIndex: Int,
    activeIndex: Int,
): Boolean = !programmaticScroll && userDragged && slotIndex != activeIndex

private const val MILLIS_PER_SECOND = 1000f

/**
 * The fraction is not clamped here. Callers pass falloff values, which stay within 0 to 1.
 */
private fun lerp(
    start: Float,
    end: Float,
    fraction: Float,
): Float = start + (end - start) * fraction
