/*
 * Decides how a platform card's border is drawn: as the card rectangle, as nothing yet (pending),
 * or as a logo silhouette scaled by the foreground's width and height fractions of the card.
 * resolvePlatformCardOutline produces that card outline, and the front-face helpers turn it into
 * an outline mode and a foreground box. A size of zero or less keeps a silhouette pending.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.ui.unit.IntSize
import kotlin.math.min

sealed interface PlatformCardOutline {
    data object CardRect : PlatformCardOutline
    data object Pending : PlatformCardOutline
    data class Silhouette(
        val ringData: OutlineRingData,
        val uniformHighlight: Boolean,
        val widthFraction: Float,
        val heightFraction: Float,
        val borderWidthPx: Float
    ) : PlatformCardOutline
}

fun resolvePlatformCardOutline(
    canTraceForeground: Boolean,
    logoOutline: PlatformLogoOutline,
    cardSizePx: IntSize,
    foregroundSizePx: IntSize,
    baseOutlineWidthPx: Float
): PlatformCardOutline {
    // An untraceable foreground always gets the plain card rectangle, whatever the logo outline
    // is.
    if (!canTraceForeground) return PlatformCardOutline.CardRect

    return when (logoOutline) {
        PlatformLogoOutline.Rect -> PlatformCardOutline.CardRect
        PlatformLogoOutline.Pending -> PlatformCardOutline.Pending
        is PlatformLogoOutline.Silhouette -> silhouetteCardOutline(
            logoOutline = logoOutline,
            cardSizePx = cardSizePx,
            foregroundSizePx = foregroundSizePx,
            baseOutlineWidthPx = baseOutlineWidthPx
        )
    }
}

private fun silhouetteCardOutline(
    logoOutline: PlatformLogoOutline.Silhouette,
    cardSizePx: IntSize,
    foregroundSizePx: IntSize,
    baseOutlineWidthPx: Float
): PlatformCardOutline {
    // A size of zero or less on the card or the foreground returns Pending instead of a silhouette
    // with a wrong scale.
    val outlineWidthFraction = outlineSizeFraction(
        partPx = foregroundSizePx.width,
        wholePx = cardSizePx.width
    ) ?: return PlatformCardOutline.Pending
    val outlineHeightFraction = outlineSizeFraction(
        partPx = foregroundSizePx.height,
        wholePx = cardSizePx.height
    ) ?: return PlatformCardOutline.Pending

    return PlatformCardOutline.Silhouette(
        ringData = logoOutline.ringData,
        uniformHighlight = logoOutline.uniformHighlight,
        widthFraction = outlineWidthFraction,
        heightFraction = outlineHeightFraction,
        borderWidthPx = resolvePlatformGridOutlineWidthPx(
            baseWidthPx = baseOutlineWidthPx,
            cardMinDimPx = min(cardSizePx.width, cardSizePx.height)
        )
    )
}

/**
 * Returns part over whole, capped at 1, or null if either is zero or negative; for example, 50
 * over 200 gives 0.25, and 300 over 200 gives 1.
 */
fun outlineSizeFraction(partPx: Int, wholePx: Int): Float? {
    if (partPx <= 0 || wholePx <= 0) return null
    return (partPx.toFloat() / wholePx.toFloat()).coerceAtMost(1f)
}

fun resolveFrontFaceOutlineMode(
    cardOutline: PlatformCardOutline?
): PlatformFrontFaceOutlineMode {
    // A null outline falls back to the card rectangle, while Pending draws no outline at all.
    return when (val outline = cardOutline) {
        PlatformCardOutline.CardRect,
        null -> PlatformFrontFaceOutlineMode.CardRect

        PlatformCardOutline.Pending -> PlatformFrontFaceOutlineMode.None
        is PlatformCardOutline.Silhouette ->
            PlatformFrontFaceOutlineMode.Silhouette(outline)
    }
}

/**
 * Computes the same width and height fractions as the silhouette path; it returns null if either
 * size is zero or negative.
 */
fun measuredFrontFaceForegroundBox(
    cardSizePx: IntSize,
    foregroundSizePx: IntSize
): PlatformFrontFaceForegroundBox? {
    val widthFraction = outlineSizeFraction(
        partPx = foregroundSizePx.width,
        wholePx = cardSizePx.width
    ) ?: return null
    val heightFraction = outlineSizeFraction(
        partPx = foregroundSizePx.height,
        wholePx = cardSizePx.height
    ) ?: return null

    return PlatformFrontFaceForegroundBox(
        widthFraction = widthFraction,
        heightFraction = heightFraction
    )
}

fun resolveFrontFaceForegroundBox(
    cardOutline: PlatformCardOutline?,
    measuredBox: PlatformFrontFaceForegroundBox? = null
): PlatformFrontFaceForegroundBox? {
    // A silhouette's stored fractions win over the measured box, so the box matches the drawn
    // outline; other outlines use measuredBox, which may be null.
    return when (cardOutline) {
        is PlatformCardOutline.Silhouette -> {
            PlatformFrontFaceForegroundBox(
                widthFraction = cardOutline.widthFraction,
                heightFraction = cardOutline.heightFraction
            )
        }

        else -> measuredBox
    }
}
