/*
 * Works out how the overlay card is scaled and rendered: the growth is the smaller of the height
 * and width ratios, content is rendered at full size only past the uprender threshold, and the
 * corner radius follows that render scale.
 */
@file:JvmName("LaunchCardRenderPlanKt")

package com.obnelia.launcher.ui.home

private const val DEFAULT_ANIM_SCALE = 1.3f
private const val UPRENDER_SCALE_THRESHOLD = 1.5f
private const val MIN_DRAWN_CORNER_RADIUS_DP = 2f

fun launchCardRenderPlan(
    sourceWidthPx: Float,
    sourceHeightPx: Float,
    targetWidthPx: Float?,
    targetHeightPx: Float?,
    sourceCornerRadiusDp: Float?,
    defaultCornerRadiusDp: Float,
): LaunchCardRenderPlan {
    // A missing target or a non-positive source size falls back to the default growth, and width
    // falls back to the height ratio.
    val heightScale =
        if (targetHeightPx != null && sourceHeightPx > 0f) targetHeightPx / sourceHeightPx
        else DEFAULT_ANIM_SCALE
    val widthScale =
        if (targetWidthPx != null && sourceWidthPx > 0f) targetWidthPx / sourceWidthPx
        else heightScale
    // Example: a 100x100 source and a 200x160 target give 1.6. That exceeds 1.5, so renderScale is
    // 1.6 and initialViewScale is 0.625.
    val animScale = minOf(heightScale, widthScale)
    val renderScale = if (animScale > UPRENDER_SCALE_THRESHOLD) animScale else 1f
    // A negative radius falls back to the default.
    val cornerRadius = sourceCornerRadiusDp?.takeIf { it >= 0f } ?: defaultCornerRadiusDp
    return LaunchCardRenderPlan(
        animScale = animScale,
        renderScale = renderScale,
        initialViewScale = 1f / renderScale,
        drawnCornerRadiusDp = (cornerRadius * renderScale).coerceAtLeast(MIN_DRAWN_CORNER_RADIUS_DP),
    )
}
