/*
 * Approximates a blur by filtered downscaling by the sampling factor, then upscaling back to the
 * input's original size.
 */
package com.obnelia.launcher.ui.home

import android.graphics.Bitmap
import coil.size.Size
import coil.transform.Transformation
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Coil transformation that simulates a blur by downsampling the bitmap
 * and scaling it back up.
 */
internal class OverlayBlurTransformation(
    private val sampling: Int = DEFAULT_BLUR_SAMPLING,
) : Transformation {
    /**
     * Including sampling keeps cached results for different factors apart.
     */
    override val cacheKey: String = "${javaClass.name}-$sampling"

    override suspend fun transform(input: Bitmap, size: Size): Bitmap {
        // Each side is divided by sampling and rounded, floored at 1: 1080x1920 at 10 becomes
        // 108x192.
        val down = Bitmap.createScaledBitmap(
            input,
            max(1, (input.width.toFloat() / sampling).roundToInt()),
            max(1, (input.height.toFloat() / sampling).roundToInt()),
            true,
        )
        val up = Bitmap.createScaledBitmap(down, input.width, input.height, true)
        // Recycles the intermediate unless it is the input or the result.
        if (down !== input && down !== up) {
            down.recycle()
        }
        return up
    }

    companion object {
        private const val DEFAULT_BLUR_SAMPLING = 10
    }
}
