package com.obnelia.launcher.ui.home.background

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.support.isVideoBackgroundUri
import com.obnelia.launcher.ui.image.AnimatedInvalidateCoalescer
import kotlinx.coroutines.delay
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost

private const val BACKGROUND_OVERLAY_SETTLE_DELAY_MS = 600L

private val STATIC_WAVE_TIME = mutableFloatStateOf(0f)

/**
 * Only a bitmap without alpha counts as opaque. A null drawable or a non-bitmap drawable is
 * treated as not opaque.
 */
internal fun presentsOpaqueImage(drawable: Drawable?): Boolean =
    (drawable as? BitmapDrawable)?.bitmap?.hasAlpha() == false

/**
 * True once coverage has been requested for [BACKGROUND_OVERLAY_SETTLE_DELAY_MS];
 * reset to false as soon as coverage is no longer requested.
 */
@Composable
private fun rememberOverlayCoverageSettled(coverageRequested: Boolean): Boolean {
    val settled = remember { mutableStateOf(false) }
    // Keyed on the flag, so dropping the request cancels a pending delay and settled can never
    // turn true late.
    LaunchedEffect(coverageRequested) {
        if (!coverageRequested) {
            settled.value = false
        } else {
            delay(BACKGROUND_OVERLAY_SETTLE_DELAY_MS)
            settled.value = true
        }
    }
    return settled.value
}

@Composable
internal fun BaseImageOrVideoBackground(
    imageUri: String?,
    withRadius: Boolean,
    animated: Boolean,
    radius: Float,
    progress: Float,
    looping: Boolean,
    enabled: Boolean,
    showPlaceholder: Boolean,
    onCoverageChanged: (Float) -> Unit,
    modifier: Modifier,
) {
    val context = LocalContext.current
    val mimeType = remember(imageUri) {
        imageUri?.let { uri -> runCatching { context.contentResolver.getType(Uri.parse(uri)) }.getOrNull() }
    }
    val isVideo = isVideoBackgroundUri(imageUri, mimeType)
    // Null when disabled, not a video, or known to have failed before. Then only the image is
    // drawn.
    val videoUri = imageUri.takeIf {
        it != null &&
            enabled &&
            isVideo &&
            !VideoBackgroundPlaybackFailures.isKnownBad(it)
    }
    val imageRadius = if (withRadius) radius.dp else 0.dp
    val rectProgress = if (animated) progress else 0f
    val scale = if (animated) {
        // Grows 1.6 times as fast as progress and holds at 0.50 once progress reaches 0.3125.
        minOf(0.50f, progress * 1.6f)
    } else {
        0f
    }
    PlatformImageBackground(
        imageUri = imageUri,
        modifier = modifier,
        radius = imageRadius,
        rectProgress = rectProgress,
        transitionProgress = scale,
        fallbackToDefaultWhenBlank = true,
        onCoverageChanged = onCoverageChanged,
        // A video that will not be played still shows its still image, dimmed
        videoFallbackAlpha = 0.30.takeIf { isVideo && videoUri == null },
        showPlaceholder = showPlaceholder,
    )
    // Drawn after the image so the video sits above it.
    videoUri?.let {
        LoopingVideoBackground(
            uri = it,
            looping = looping,
            radius = imageRadius,
            rectProgress = rectProgress,
            transitionProgress = scale,
            modifier = modifier,
        )
    }
}

/**
 * Only attempts 0 to maxRetryAttempts - 1 retry. A null or blank URI, or a non-positive maximum,
 * never retries.
 */
internal fun shouldRetryBackgroundImageLoad(
    retryOnError: Boolean,
    imageUri: String?,
    retryAttempt: Int,
    maxRetryAttempts: Int = 5,
): Boolean =
    retryOnError &&
        !imageUri.isNullOrBlank() &&
        maxRetryAttempts > 0 &&
        retryAttempt in 0 until maxRetryAttempts

internal fun backgroundImageRetryDelayMs(
    retryAttempt: Int,
    baseDelayMs: Long = 800L,
    maxDelayMs: Long = 5_000L,
): Long {
    // Example with defaults: attempt 0 waits 800 ms, attempt 3 waits 3200 ms, and attempt 6 would
    // be 5600 ms but is capped at 5000 ms. The base never drops below 100 ms, and the cap never
    // drops below the base.
    val base = baseDelayMs.coerceAtLeast(100L)
    val cap = maxDelayMs.coerceAtLeast(base)
    // A negative attempt still waits one base delay rather than zero or a negative time.
    val attempts = (retryAttempt + 1).coerceAtLeast(1)
    return (base * attempts).coerceAtMost(cap)
}

@Composable
private fun AnimatedCanvasContent(
    style: BackgroundStyle,
    animate: Boolean = false,
    modifier: Modifier = Modifier,
    covers: List<FloatingCoverSource> = emptyList(),
    highlight: Boolean = false,
    paused: Boolean = false,
) {
    when (style) {
        BackgroundStyle.Waves -> {
            if (animate) {
                val time = remember { mutableFloatStateOf(0f) }
                LaunchedEffect(Unit) {
                    val start = System.nanoTime()
                    // Advance the wave time, in seconds, on every shared animation tick
                    AnimatedInvalidateCoalescer.shared.awaitTick()
                    while (true) {
                        // Wrapping at 10,000 seconds keeps the float small enough to stay precise
                        // while the effect runs for a long time.
                        time.floatValue = ((System.nanoTime() - start) / 1_000_000_000f) % 10_000f
                        AnimatedInvalidateCoalescer.shared.awaitTick()
                    }
                }
                WavesBackground(time, modifier)
            } else {
                WavesBackground(STATIC_WAVE_TIME, modifier)
            }
        }
        BackgroundStyle.Particles -> FloatingCoversBackground(covers, animate, highlight && !paused, modifier)
        BackgroundStyle.FloatingSymbols -> FloatingSymbolsBackground(animate, modifier, colorful = false)
        BackgroundStyle.FloatingSymbolsColorful -> FloatingSymbolsBackground(animate, modifier, colorful = true)
        else -> Unit
    }
}
