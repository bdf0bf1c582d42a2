/*
 * Holds the mask roundness bounds and clamps raw overlay inputs into their allowed ranges.
 */
package com.obnelia.launcher.ui.home

internal const val OVERLAY_MASK_ROUNDNESS_MIN = 0f

internal const val OVERLAY_MASK_ROUNDNESS_MAX = 1f

internal fun clampOverlayConfigValues(
    scaleX: Float,
    scaleY: Float,
    offsetX: Float,
    offsetY: Float,
    maskRoundness: Float
): OverlayConfigValues {
    // Scales stay within 0.5 to 1 and offsets within -0.5 to 0.5, so scaleX 1.3 becomes 1 and
    // offsetY -0.8 becomes -0.5.
    return OverlayConfigValues(
        scaleX = scaleX.coerceIn(0.5f, 1f),
        scaleY = scaleY.coerceIn(0.5f, 1f),
        offsetX = offsetX.coerceIn(-0.5f, 0.5f),
        offsetY = offsetY.coerceIn(-0.5f, 0.5f),
        maskRoundness = maskRoundness.coerceIn(OVERLAY_MASK_ROUNDNESS_MIN, OVERLAY_MASK_ROUNDNESS_MAX)
    )
}
