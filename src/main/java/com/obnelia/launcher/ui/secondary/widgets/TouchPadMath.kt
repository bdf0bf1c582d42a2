package com.obnelia.launcher.ui.secondary.widgets

/** Absolute trackpad mapping: the whole widget stands for the whole main display. */
object TouchPadMath {
    /**
     * Maps a touch at ([widgetX], [widgetY]) on the widget to main-display pixels, clamped to the
     * display. Null when the widget or the source has no area.
     */
    fun mapAbsolute(
        widgetX: Float,
        widgetY: Float,
        widgetWidth: Float,
        widgetHeight: Float,
        sourceWidth: Float,
        sourceHeight: Float,
    ): Pair<Float, Float>? {
        if (widgetWidth <= 0f || widgetHeight <= 0f || sourceWidth <= 0f || sourceHeight <= 0f) return null
        val x = (widgetX / widgetWidth).coerceIn(0f, 1f) * sourceWidth
        val y = (widgetY / widgetHeight).coerceIn(0f, 1f) * sourceHeight
        // The last pixel is one less than the size.
        return Pair(x.coerceAtMost(sourceWidth - 1f).coerceAtLeast(0f), y.coerceAtMost(sourceHeight - 1f).coerceAtLeast(0f))
    }
}
