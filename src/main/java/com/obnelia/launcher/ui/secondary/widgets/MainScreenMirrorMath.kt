/*
 * Turns mirror settings into a crop rectangle of the main window and maps touches on the widget
 * back into that crop. computeSourceRect fits the target aspect inside the window, shrinks it by
 * zoom and places it by anchor bias; mapWidgetPointToSource scales widget points into the Rect it
 * returns.
 */
package com.obnelia.launcher.ui.secondary.widgets

import android.graphics.Rect
import kotlin.math.roundToInt

object MainScreenMirrorMath {

    fun clampConfig(config: MainScreenMirrorConfig): MainScreenMirrorConfig =
        config.copy(
            zoomLevel = config.zoomLevel.coerceIn(
                MainScreenMirrorConfig.MIN_ZOOM_LEVEL,
                MainScreenMirrorConfig.MAX_ZOOM_LEVEL
            )
        )

    fun computeSourceRect(
        windowWidth: Int,
        windowHeight: Int,
        config: MainScreenMirrorConfig,
        targetAspectRatio: Float? = null
    ): Rect? {
        if (windowWidth <= 0 || windowHeight <= 0) {
            return null
        }

        val clamped = clampConfig(config)
        // A null, non-finite or non-positive ratio falls back to the window's own aspect, so zoom
        // 1 crops the whole window.
        val targetAspect = normalizeAspectRatio(targetAspectRatio) ?: windowWidth.toFloat() / windowHeight.toFloat()
        if (targetAspect <= 0f) {
            return null
        }

        val windowWidthF = windowWidth.toFloat()
        val windowHeightF = windowHeight.toFloat()
        val baseWidth: Float
        val baseHeight: Float
        // Fits the largest rectangle of targetAspect inside the window: a 1000x500 window with
        // aspect 1 is wider, so the base is 500x500, and zoom 2 makes the source 250x250.
        if (windowWidthF / windowHeightF > targetAspect) {
            baseHeight = windowHeightF
            baseWidth = baseHeight * targetAspect
        } else {
            baseWidth = windowWidthF
            baseHeight = baseWidth / targetAspect
        }

        val sourceWidth = (baseWidth / clamped.zoomLevel).coerceAtLeast(1f).coerceAtMost(windowWidthF)
        val sourceHeight = (baseHeight / clamped.zoomLevel).coerceAtLeast(1f).coerceAtMost(windowHeightF)
        val unusedX = (windowWidthF - sourceWidth).coerceAtLeast(0f)
        val unusedY = (windowHeightF - sourceHeight).coerceAtLeast(0f)

        // Bias places the crop in the leftover space: with unusedX 750, a bias of 0.5 gives left
        // 375.
        val left = (unusedX * clamped.anchorPreset.xBias)
            .roundToInt()
            .coerceIn(0, (windowWidth - 1).coerceAtLeast(0))
        val top = (unusedY * clamped.anchorPreset.yBias)
            .roundToInt()
            .coerceIn(0, (windowHeight - 1).coerceAtLeast(0))
        // Rounding can push left plus width past the window edge, so width is capped at the
        // remaining span and kept at least 1.
        val width = sourceWidth.roundToInt().coerceAtLeast(1).coerceAtMost((windowWidth - left).coerceAtLeast(1))
        val height = sourceHeight.roundToInt().coerceAtLeast(1).coerceAtMost((windowHeight - top).coerceAtLeast(1))

        return Rect(left, top, left + width, top + height)
    }

    fun mapWidgetPointToSource(
        localX: Float,
        localY: Float,
        widgetWidth: Float,
        widgetHeight: Float,
        sourceRect: Rect
    ): Pair<Float, Float>? {
        if (widgetWidth <= 0f || widgetHeight <= 0f || sourceRect.width() <= 0 || sourceRect.height() <= 0) {
            return null
        }
        // Clamping to 0..1 pins touches outside the widget to the crop edge; the widget centre
        // maps to the crop centre.
        val normalizedX = (localX / widgetWidth).coerceIn(0f, 1f)
        val normalizedY = (localY / widgetHeight).coerceIn(0f, 1f)
        val sourceX = sourceRect.left + normalizedX * sourceRect.width()
        val sourceY = sourceRect.top + normalizedY * sourceRect.height()
        // Rect right and bottom are exclusive, so results are capped one pixel inside them.
        return Pair(
            sourceX.coerceIn(sourceRect.left.toFloat(), (sourceRect.right - 1).toFloat()),
            sourceY.coerceIn(sourceRect.top.toFloat(), (sourceRect.bottom - 1).toFloat())
        )
    }

    private fun normalizeAspectRatio(value: Float?): Float? {
        if (value == null || !value.isFinite() || value <= 0f) {
            return null
        }
        return value
    }
}
