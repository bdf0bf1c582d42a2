/*
 * Keeps reusable drawing objects and memoized results for painting an outline, so repeated frames
 * allocate nothing new while their inputs stay the same. The paints, matrix, path and rects are
 * public and shared by whoever draws with this instance. Three small caches each hold a single
 * entry: a baked ring mask keyed by size, border and corner radius; a sweep gradient keyed by
 * centre and two colours; and a Compose brush wrapping the last gradient seen. While its inputs
 * are unchanged, getGradient returns the same instance, so the identity check in getShaderBrush
 * also hits and the brush is reused.
 */
package com.obnelia.launcher.ui.home

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.SweepGradient

class OutlineDrawCache {
    val matrix = Matrix()
    /**
     * DST_OUT erases the destination wherever this paint's source has alpha, punching the source
     * shape out of what is already drawn.
     */
    val punchPaint = Paint(Paint.FILTER_BITMAP_FLAG)
        .apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT) }
    val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        .apply { style = Paint.Style.STROKE }
    val strokeRect = RectF()
    val ringMaskPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    /**
     * SRC_IN keeps the source only where the destination already has alpha, so a gradient drawn
     * with it is confined to a mask drawn earlier.
     */
    val gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        .apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN) }
    val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    val clipPath = android.graphics.Path()
    val clipRect = RectF()
    /**
     * NaN never equals anything, so the first getGradient call cannot match these fields and
     * always builds a gradient.
     */
    private var cachedCx = Float.NaN
    private var cachedCy = Float.NaN
    private var cachedPrimaryArgb = 0
    private var cachedWhiteArgb = 0
    private var cachedGradient: android.graphics.SweepGradient? = null
    private var cachedShaderBrushGradient: android.graphics.SweepGradient? = null
    private var cachedShaderBrush: androidx.compose.ui.graphics.ShaderBrush? = null
    private var ringMask: Bitmap? = null
    private var ringMaskKey: RingMaskKey? = null
    private var ringMaskPad = 0

    fun fadedRoundRectMask(
        widthPx: Int,
        heightPx: Int,
        borderWidthPx: Float,
        cornerRadiusPx: Float,
    ): FadedRingMask? {
        val key = RingMaskKey(widthPx, heightPx, borderWidthPx, cornerRadiusPx)
        val existingMask = ringMask
        // The mask is reused only when the stored bitmap is still alive and the new key equals the
        // stored one. A recycled bitmap forces a rebake.
        if (existingMask != null && !existingMask.isRecycled && key == ringMaskKey) {
            return FadedRingMask(
                bitmap = existingMask,
                padPx = ringMaskPad,
            )
        }

        // Padding around the shape is the border rounded up plus two pixels. For example, a 3.2 px
        // border gives 4 + 2 = 6 px.
        val pad = kotlin.math.ceil(borderWidthPx).toInt() + 2
        // If baking yields null, null is returned and the previously stored mask, key and pad stay
        // as they were.
        val bitmap = bakeFadedRoundRectMask(
            widthPx = widthPx,
            heightPx = heightPx,
            borderWidthPx = borderWidthPx,
            cornerRadiusPx = cornerRadiusPx,
            padPx = pad,
        ) ?: return null
        ringMask = bitmap
        ringMaskKey = key
        ringMaskPad = pad
        return FadedRingMask(
            bitmap = bitmap,
            padPx = pad,
        )
    }

    fun getShaderBrush(gradient: android.graphics.SweepGradient): androidx.compose.ui.graphics.ShaderBrush {
        val cached = cachedShaderBrush
        // Identity, not equality, decides a hit, so a new gradient object with identical settings
        // still creates a new brush.
        if (cached != null && cachedShaderBrushGradient === gradient) return cached
        val brush = androidx.compose.ui.graphics.ShaderBrush(gradient)
        cachedShaderBrush = brush
        cachedShaderBrushGradient = gradient
        return brush
    }

    fun getGradient(cx: Float, cy: Float, primaryArgb: Int, whiteArgb: Int): android.graphics.SweepGradient {
        val cached = cachedGradient
        if (cached != null && cx == cachedCx && cy == cachedCy && primaryArgb == cachedPrimaryArgb && whiteArgb == cachedWhiteArgb) {
            return cached
        }
        // The colour stops put white at the halfway point of the sweep and the primary colour at
        // the quarter and three-quarter marks. The sweep stays primary from the start to the
        // quarter mark and from the three-quarter mark to the end.
        val sweep = SweepGradient(
            cx,
            cy,
            intArrayOf(primaryArgb, primaryArgb, whiteArgb, primaryArgb, primaryArgb),
            floatArrayOf(0f, 0.25f, 0.5f, 0.75f, 1f),
        )
        cachedCx = cx
        cachedCy = cy
        cachedPrimaryArgb = primaryArgb
        cachedWhiteArgb = whiteArgb
        cachedGradient = sweep
        return sweep
    }
}
