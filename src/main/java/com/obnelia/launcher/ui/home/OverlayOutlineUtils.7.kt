package com.obnelia.launcher.ui.home

import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.SweepGradient
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.unit.IntSize
import kotlin.math.ceil
import kotlin.math.min
import kotlin.math.roundToInt

// ---------------------------------------------------------------------------
// Outline drawing
// ---------------------------------------------------------------------------

/**
 * Paints [ringData] into [ringDst] as a gradient-coloured ring. When [drawCache] is
 * supplied, its clip path, clip rect, paints, gradient and matrix are reused instead
 * of being allocated per call. The ring bitmap is drawn into its own save layer so
 * the `PorterDuff.Mode.SRC_IN` gradient pass only colours the ring's pixels.
 */
private fun DrawScope.drawRingWithGradientInternal(
    ringData: OutlineRingData,
    ringDst: RectF,
    gradientAngle: Float,
    borderAlpha: Float,
    primaryArgb: Int,
    whiteArgb: Int,
    borderWidthPx: Float,
    overlayRotation: Float,
    cornerRadiusPx: Float,
    drawCache: OutlineDrawCache?,
) {
    val w = size.width
    val h = size.height
    // A recycled bitmap cannot be drawn, and an empty destination or zero alpha would draw
    // nothing, so these cases return early.
    if (w <= 0f || h <= 0f || borderAlpha <= 0f || ringData.ringBitmap.isRecycled || ringDst.width() <= 0f || ringDst.height() <= 0f) return

    val cx = w / 2f
    val cy = h / 2f

    // Treat [primaryArgb] as the hot colour and [whiteArgb] as the cool tail.
    val compositeCanvas = drawContext.canvas.nativeCanvas
    val saveCount = compositeCanvas.saveCount
    val alphaByte = (borderAlpha * 255).toInt().coerceIn(0, 255)
    // borderAlpha replaces each colour's own alpha. For example, 0.5 gives 127 (0x7F) in the top
    // byte with the RGB bits kept.
    val hotColor = (alphaByte shl 24) or (primaryArgb and 0x00FFFFFF)
    val coolColor = (alphaByte shl 24) or (whiteArgb and 0x00FFFFFF)

    compositeCanvas.save()
    if (cornerRadiusPx > 0f) {
        val bandPx = borderWidthPx.coerceAtLeast(0f)
        // Capped at half the expanded rect's shorter side. For w=100, h=60 and a 4 px band, the
        // cap is (60+8)/2 = 34.
        val clipRadiusPx = (cornerRadiusPx + bandPx).coerceIn(
            0f,
            (min(w, h) + bandPx * 2f) / 2f,
        )
        val clipPath = drawCache?.clipPath ?: Path()
        clipPath.reset()
        val clipRect = drawCache?.clipRect ?: RectF()
        // The clip is grown by the band width so the part of the ring drawn outside the bounds is
        // not cut off.
        clipRect.set(-bandPx, -bandPx, w + bandPx, h + bandPx)
        clipPath.addRoundRect(clipRect, clipRadiusPx, clipRadiusPx, Path.Direction.CW)
        compositeCanvas.clipPath(clipPath)
    }
    // The layer is bounded by ringDst, so the SRC_IN pass below only sees the ring bitmap's pixels
    // and not what is already on the canvas.
    compositeCanvas.saveLayer(ringDst, null)
    compositeCanvas.save()
    if (overlayRotation != 0f) {
        // Rotate the ring bitmap around the centre of the drawing area.
        compositeCanvas.rotate(overlayRotation, cx, cy)
    }

    val ringPaint =
        drawCache?.bitmapPaint ?: Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    compositeCanvas.drawBitmap(ringData.ringBitmap, null, ringDst, ringPaint)
    // The inner save/restore limits the rotation to the bitmap; the gradient rect below is drawn
    // unrotated.
    compositeCanvas.restore()

    // Colour the ring with the rotated sweep gradient; SRC_IN keeps only the
    // pixels the ring bitmap covers in the layer.
    val sweep =
        drawCache?.getGradient(cx, cy, hotColor, coolColor)
            ?: SweepGradient(
                cx,
                cy,
                intArrayOf(hotColor, hotColor, coolColor, hotColor, hotColor),
                floatArrayOf(0f, 0.25f, 0.5f, 0.75f, 1f),
            )
    val sweepMatrix = drawCache?.matrix ?: Matrix()
    // Reset is required because the cached matrix is reused across calls; otherwise each
    // postRotate would add to the previous angle.
    sweepMatrix.reset()
    sweepMatrix.postRotate(gradientAngle, cx, cy)
    sweep.setLocalMatrix(sweepMatrix)

    val maskPaint =
        drawCache?.gradientPaint ?: Paint(Paint.ANTI_ALIAS_FLAG).apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        }
    maskPaint.shader = sweep
    compositeCanvas.drawRect(ringDst, maskPaint)
    // Unwinds the clip save, the layer and any leftover state in one step, so the layer is
    // composited and the caller's canvas ends as it started. The count is taken before the first
    // save.
    compositeCanvas.restoreToCount(saveCount)
}

/**
 * Draws [ringData] inside this drawing area inset by the border width, either
 * aspect-fitted and centred ([fitToContent]) or stretched to fill it.
 */
fun DrawScope.drawOutlineRingWithGradient(
    ringData: OutlineRingData,
    borderWidthPx: Float,
    gradientAngle: Float,
    borderAlpha: Float,
    primaryArgb: Int,
    whiteArgb: Int,
    fitToContent: Boolean = true,
    overlayRotation: Float = 0f,
    cornerRadiusPx: Float = 0f,
    drawCache: OutlineDrawCache? = null,
) {
    val w = size.width
    val h = size.height
    if (w <= 0f || h <= 0f) return

    val normalizedBorderWidthPx = clampBorderWidth(borderWidthPx, w, h)

    // Clamped to at least 1 so the scale divisions below never divide by zero.
    val srcRingW = ringData.originalWidth.coerceAtLeast(1f)
    val srcRingH = ringData.originalHeight.coerceAtLeast(1f)

    val ringDst: RectF
    if (fitToContent) {
        val contentWidth =
            (w - normalizedBorderWidthPx * 2f).coerceAtLeast(1f)
        val contentHeight =
            (h - normalizedBorderWidthPx * 2f).coerceAtLeast(1f)
        val scale = min(
            contentWidth / srcRingW,
            contentHeight / srcRingH,
        )
        // dilateRadius is in source-bitmap pixels, so it is scaled by the same factor as the
        // bitmap.
        val dilate = ringData.dilateRadius * scale
        val scaledW = srcRingW * scale
        val scaledH = srcRingH * scale
        // Centres the scaled ring in the inset area. With a width of 100, a border of 4 and
        // scaledW of 80, left = 4 + (92-80)/2 = 10.
        val left = normalizedBorderWidthPx + (contentWidth - scaledW) / 2f
        val top = normalizedBorderWidthPx + (contentHeight - scaledH) / 2f
        ringDst = RectF(left - dilate, top - dilate, left + scaledW + dilate, top + scaledH + dilate)
    } else {
        // Stretch the ring bitmap on each axis to fill the inset area; the
        // dilation is converted with the same per-axis scale factors.
        val width = (w - normalizedBorderWidthPx * 2f).coerceAtLeast(1f)
        val height = (h - normalizedBorderWidthPx * 2f).coerceAtLeast(1f)
        val scaleX = width / srcRingW
        val scaleY = height / srcRingH
        val dilateX = ringData.dilateRadius * scaleX
        val dilateY = ringData.dilateRadius * scaleY
        ringDst =
            RectF(normalizedBorderWidthPx - dilateX, normalizedBorderWidthPx - dilateY, normalizedBorderWidthPx + width + dilateX, normalizedBorderWidthPx + height + dilateY)
    }

    drawRingWithGradientInternal(
        ringData = ringData,
        ringDst = ringDst,
        gradientAngle = gradientAngle,
        borderAlpha = borderAlpha,
        primaryArgb = primaryArgb,
        whiteArgb = whiteArgb,
        borderWidthPx = normalizedBorderWidthPx,
        overlayRotation = overlayRotation,
        cornerRadiusPx = cornerRadiusPx,
        drawCache = drawCache,
    )
}

/**
 * Draws a rounded-rect outline just outside this drawing area that fades outward
 * over [borderWidthPx] and is coloured by a sweep gradient rotated by [gradientAngle].
 *
 * [cornerRadiusPx] is the corner radius of the rounded rect in pixels, or 0 for a
 * sharp rectangle.
 */
internal fun DrawScope.drawFadedRoundRectOutline(
    gradientAngle: Float,
    borderAlpha: Float,
    primaryArgb: Int,
    whiteArgb: Int,
    borderWidthPx: Float,
    cornerRadiusPx: Float,
    drawCache: OutlineDrawCache,
) {
    val w = size.width
    val h = size.height
    if (w <= 0f || h <= 0f || borderAlpha <= 0f) return
    // A border under one pixel draws nothing.
    if (borderWidthPx < 1f) return

    val cx = w / 2f
    val cy = h / 2f
    val sweep = drawCache.getGradient(cx, cy, primaryArgb, whiteArgb)
    drawCache.matrix.reset()
    drawCache.matrix.postRotate(gradientAngle, cx, cy)
    sweep.setLocalMatrix(drawCache.matrix)

    val nativeCanvas = drawContext.canvas.nativeCanvas

    // Draw the cached faded-ring mask tinted by the sweep in one pass; without a
    // mask, fall back to stroked bands.
    val fadedRoundRectOutlineMask =
        drawCache.fadedRoundRectMask(
            w.roundToInt(),
            h.roundToInt(),
            borderWidthPx,
            cornerRadiusPx,
        )
    if (fadedRoundRectOutlineMask != null) {
        val paint = drawCache.ringMaskPaint
        paint.shader = sweep
        paint.alpha = (borderAlpha * 255f).roundToInt().coerceIn(0, 255)
        // The mask bitmap covers the area plus padPx on every side, so it is drawn into a rect
        // expanded by the same pad.
        val pad = fadedRoundRectOutlineMask.padPx
        val dst = drawCache.strokeRect
        dst.set(-pad, -pad, w + pad, h + pad)
        nativeCanvas.drawBitmap(fadedRoundRectOutlineMask.bitmap, null, dst, paint)
        // Clear the shader and alpha again because ringMaskPaint is shared through the cache and
        // later users expect it unchanged.
        paint.shader = null
        paint.alpha = 255
        return
    }

    drawFadedRoundRectOutlineBands(
        sweep = sweep,
        borderAlpha = borderAlpha,
        borderWidthPx = borderWidthPx,
        cornerRadiusPx = cornerRadiusPx,
        drawCache = drawCache,
    )
}

/**
 * Fallback for [drawFadedRoundRectOutline] when no mask bitmap is available:
 * strokes concentric rounded rects whose alpha follows [outlineRingFadeFraction].
 */
private fun DrawScope.drawFadedRoundRectOutlineBands(
    sweep: SweepGradient,
    borderAlpha: Float,
    borderWidthPx: Float,
    cornerRadiusPx: Float,
    drawCache: OutlineDrawCache,
) {
    val w = size.width
    val h = size.height
    drawCache.strokePaint.shader = sweep
    val nativeCanvas = drawContext.canvas.nativeCanvas

    // About one band per pixel of border width, at most 24.
    val steps =
        ceil(borderWidthPx.toDouble()).toFloat().toInt().coerceIn(1, 24)
    val stepWidthPx = borderWidthPx / steps
    // Neighbouring bands overlap by half a pixel.
    drawCache.strokePaint.strokeWidth = stepWidthPx + 0.5f
    for (i in 0 until steps) {
        // Each band is sampled at its centre. A 6 px border with 6 steps gives 0.5, 1.5, …, 5.5.
        val dist = (i + 0.5f) * stepWidthPx
        val fade = outlineRingFadeFraction(dist, borderWidthPx)
        if (fade <= 0f) continue
        drawCache.strokePaint.alpha = (fade * borderAlpha * 255f).roundToInt().coerceIn(0, 255)
        drawCache.strokeRect.set(-dist, -dist, w + dist, h + dist)
        // The radius grows with the distance so that each band stays concentric with the edge.
        val radius = cornerRadiusPx + dist
        nativeCanvas.drawRoundRect(
            drawCache.strokeRect,
            radius,
            radius,
            drawCache.strokePaint
        )
    }
}

/** Draws [ringData] stretched over this drawing area, expanded by its dilation radius. */
fun DrawScope.drawRenderedOverlayRingWithGradient(
    ringData: OutlineRingData,
    gradientAngle: Float,
    borderAlpha: Float,
    primaryArgb: Int,
    whiteArgb: Int,
    borderWidthPx: Float,
    overlayRotation: Float,
    cornerRadiusPx: Float,
    drawCache: OutlineDrawCache? = null,
) {
    val w = size.width
    val h = size.height
    if (w <= 0f || h <= 0f) return
    val srcRingW = ringData.originalWidth.coerceAtLeast(1f)
    val srcRingH = ringData.originalHeight.coerceAtLeast(1f)
    // The source bitmap is stretched to w×h, so each axis uses its own scale for the dilation.
    val dilateX = ringData.dilateRadius * (w / srcRingW)
    val dilateY = ringData.dilateRadius * (h / srcRingH)
    val ringDst = RectF(-dilateX, -dilateY, w + dilateX, h + dilateY)
    drawRingWithGradientInternal(
        ringData = ringData,
        ringDst = ringDst,
        gradientAngle = gradientAngle,
        borderAlpha = borderAlpha,
        primaryArgb = primaryArgb,
        whiteArgb = whiteArgb,
        borderWidthPx = borderWidthPx,
        overlayRotation = overlayRotation,
        cornerRadiusPx = cornerRadiusPx,
        drawCache = drawCache,
    )
}

// ---------------------------------------------------------------------------
// Fade curve & corner-fraction quantization
// ---------------------------------------------------------------------------

/** Corner radius in pixels for a corner bucket given in percent of the minimum dimension. */
fun canonicalCornerRadiusPx(cornerFractionBucket: Int, workingMinDimPx: Int): Float {
    if (cornerFractionBucket > 0 && workingMinDimPx > 0) {
        // For example, bucket 12 with a minimum dimension of 200 gives 24 px.
        return cornerFractionBucket / 100f * workingMinDimPx
    }
    return 0f
}

/** A ring is only traced for targets at least 48 px on both sides. */
fun isTraceableRingTarget(targetSize: IntSize): Boolean =
    targetSize.width >= 48 && targetSize.height >= 48

/**
 * Fade at [dist] outside the edge: full up to 0.45·[radius], then a squared ramp
 * down to 0 at [radius] + 0.5.
 */
fun outlineRingFadeFraction(dist: Float, radius: Float): Float {
    // No fade is applied on or inside the edge.
    if (dist <= 0f) return 0f
    val fullBrightnessEdge = radius * 0.45f
    if (dist <= fullBrightnessEdge) return 1f
    val outerEdge = radius + 0.5f
    if (dist >= outerEdge) return 0f
    // For radius 10, the full edge is 4.5 and the outer edge is 10.5. At dist 7.5, t = 1 - 3/6 =
    // 0.5, so the fade is 0.25.
    val t = 1f - (dist - fullBrightnessEdge) / (outerEdge - fullBrightnessEdge)
    return t * t
}
