@file:JvmName("BrowseWheelGeometryKt")

package com.obnelia.launcher.ui.home.browse

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/* Carousel wheel geometry: spoke offsets, falloff, slot scale/alpha and keyline math. */
private val DEGREES_TO_RADIANS = PI.toFloat() / 180f

/** Spoke chord pitch for a wheel of radius [yRadiusPx] at [angularSpacingDeg]. */
internal fun browseWheelPitchPx(
    yRadiusPx: Float,
    angularSpacingDeg: Float,
): Float = yRadiusPx * sin(angularSpacingDeg.toRadians())

/** Vertical offset of a spoke [distanceItems] items from the centre detent
 * for a wheel of radius [yRadiusPx] at [angularSpacingDeg] degrees between
 * adjacent spokes. */
internal fun browseWheelOffsetYPx(
    distanceItems: Float,
    yRadiusPx: Float,
    angularSpacingDeg: Float,
): Float = yRadiusPx * sin(browseWheelAngleDeg(distanceItems, angularSpacingDeg).toRadians())

/**
 * Curve interpolation factor 0..1 by distance from the centre detent: the
 * square root of the distance over [falloffItems], plateauing at 1 past it.
 * `falloffItems <= 0` gives the binary form: 0 at the centre, 1 elsewhere.
 */
internal fun browseWheelFalloff(
    distanceItems: Float,
    falloffItems: Float,
): Float {
    // A non-positive falloff would divide by zero or flip sign, so only the exact centre keeps 0.
    // For example, distance 0.1 already gives 1.
    if (falloffItems <= 0f) return if (distanceItems == 0f) 0f else 1f
    // abs makes the curve the same on either side of the centre, and coerceIn caps the plateau at
    // 1.
    val linear = (abs(distanceItems) / falloffItems).coerceIn(0f, 1f)
    // The square root rises fast near the centre. With falloff 4, distance 1 gives 0.5 and
    // distance 4 gives 1.
    return sqrt(linear)
}

/** Apex size emphasis multiplier for a ring slot: the apex emphasis scale at
 * the centre, easing linearly to 1 by one item away. */
internal fun browseWheelApexEmphasis(
    distanceItems: Float,
    spec: BrowseMotionSpec,
): Float = lerp(
    spec.logoWheelApexEmphasisScale,
    1f,
    abs(distanceItems).coerceIn(0f, 1f),
)

/** Absolute logo scale for a ring slot: centre-to-edge scale interpolated by
 * the falloff factor, times the apex emphasis. */
internal fun browseWheelSlotScale(
    distanceItems: Float,
    spec: BrowseMotionSpec,
): Float = lerp(
    spec.logoWheelCentreScale,
    spec.logoWheelEdgeScale,
    browseWheelFalloff(distanceItems, spec.logoWheelFalloffItems),
) * browseWheelApexEmphasis(distanceItems, spec)

/** Alpha for a ring slot's logo: 1 at the centre, fading towards the edge
 * alpha by the falloff factor. */
internal fun browseWheelSlotAlpha(
    distanceItems: Float,
    spec: BrowseMotionSpec,
): Float = lerp(
    1f,
    spec.logoWheelEdgeAlpha,
    browseWheelFalloff(distanceItems, spec.logoWheelFalloffItems),
)

/** Horizontal pull of a spoke [distanceItems] items from the centre detent:
 * zero at the centre, growing with the spoke angle, scaled by [curveDepthPx];
 * negated when [anchorLeft]. */
internal fun browseWheelOffsetXPx(
    distanceItems: Float,
    curveDepthPx: Float,
    angularSpacingDeg: Float,
    anchorLeft: Boolean,
): Float {
    // 1 - cos is 0 at the centre and small near it. At 10 degrees and depth 100 px the pull is
    // about 1.5 px, and at 90 degrees it reaches the full depth.
    val pull = curveDepthPx * (1f - cos(browseWheelAngleDeg(distanceItems, angularSpacingDeg).toRadians()))
    // cos is even, so spokes on either side of the centre pull the same way. Only anchorLeft flips
    // the side.
    return if (anchorLeft) -pull else pull
}

/** The centre-detent wheel keyline: the index nearest to
 * [positionItems] + [shiftItems], clamped to 0..[lastIndex]; null when
 * [lastIndex] is negative. */
internal fun browseWheelKeylineIndex(
    positionItems: Float,
    shiftItems: Float,
    lastIndex: Int,
): Int? {
    // A negative lastIndex leaves no valid index, and coerceIn would throw on the empty range.
    if (lastIndex < 0) return null
    // roundToInt rounds halves up, so position 2 with shift 0.5 gives 3.
    return (positionItems + shiftItems).roundToInt().coerceIn(0, lastIndex)
}

/** [positionItems] clamped to 0..[lastIndex]; 0 when [lastIndex] is 0 or less. */
internal fun browseWheelClampedPosition(
    positionItems: Float,
    lastIndex: Int,
): Float = if (lastIndex <= 0) 0f else positionItems.coerceIn(0f, lastIndex.toFloat())

private fun Float.toRadians(): Float = this * DEGREES_TO_RADIANS

/** Angle of a spoke [distanceItems] items from the centre: distance times
 * the spacing angle. */
internal fun browseWheelAngleDeg(
    distanceItems: Float,
    angularSpacingDeg: Float,
): Float = distanceItems * angularSpacingDeg

/**
 * The fraction is not clamped, so values outside 0..1 extrapolate past start or end.
 */
private fun lerp(
    start: Float,
    end: Float,
    fraction: Float,
): Float = start + (end - start) * fraction
