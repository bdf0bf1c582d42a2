package com.obnelia.launcher.ui.home.background

import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance

const val BACKGROUND_LIGHT_LUMINANCE_THRESHOLD = 0.5f

/**
 * Brightness (0..1) of the wallpaper / background layers. Defaults to 0f.
 */
internal val LocalBackgroundLuminance = compositionLocalOf { 0f }

/**
 * Returns a copy of this snapshot with [baseImage] replaced, clamped to 0..1.
 */
internal fun BackgroundLuminanceSnapshot.withBaseImageLuminance(luminance: Float): BackgroundLuminanceSnapshot =
    copy(baseImage = luminance.coerceIn(0f, 1f))

/**
 * Returns a copy of this snapshot with [overlayImage] replaced, clamped to 0..1.
 */
internal fun BackgroundLuminanceSnapshot.withOverlayImageLuminance(luminance: Float): BackgroundLuminanceSnapshot =
    copy(overlayImage = luminance.coerceIn(0f, 1f))

/**
 * Returns a copy of this snapshot with slots corresponding to absent layers reset to 0f.
 */
internal fun BackgroundLuminanceSnapshot.resetForVisibleLayers(
    hasBaseImage: Boolean,
    hasOverlayImage: Boolean,
): BackgroundLuminanceSnapshot = copy(
    baseImage = if (hasBaseImage) baseImage else 0f,
    overlayImage = if (hasOverlayImage) overlayImage else 0f,
)

/**
 * Effective luminance of the backdrop layers: the overlay image slot when an overlay
 * image is present, otherwise the base image slot.
 */
internal fun effectiveBackgroundLuminance(
    snapshot: BackgroundLuminanceSnapshot,
    hasOverlayImage: Boolean,
): Float = if (hasOverlayImage) snapshot.overlayImage else snapshot.baseImage

/**
 * Remembers a [BackgroundLuminanceState] across recompositions.
 */
@Composable
internal fun rememberBackgroundLuminanceState(): BackgroundLuminanceState {
    return remember { BackgroundLuminanceState() }
}

/**
 * Estimates mean luminance from about sampleCount evenly spaced pixels in row-major order instead
 * of every pixel. An empty bitmap yields 0.
 */
internal fun Bitmap.averageLuminance(sampleCount: Int = 64): Float {
    if (width <= 0 || height <= 0) return 0f

    // A zero or negative sampleCount is treated as one sample.
    val targetCount = sampleCount.coerceAtLeast(1)
    val totalPixels = width * height
    // A 100x50 bitmap with 64 samples gives step 78, so pixels 0, 78, 156 and so on are read.
    val step = maxOf(1, totalPixels / targetCount)
    var sum = 0f
    var samples = 0

    var index = 0
    // The samples cap matters because step rounds down. In the 100x50 case, index 4992 would
    // otherwise add a 65th sample.
    while (index < totalPixels && samples < targetCount) {
        val x = index % width
        val y = index / width
        sum += Color(getPixel(x, y)).luminance()
        samples++
        index += step
    }

    return if (samples > 0) sum / samples else 0f
}
