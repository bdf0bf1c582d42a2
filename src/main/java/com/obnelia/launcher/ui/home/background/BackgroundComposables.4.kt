package com.obnelia.launcher.ui.home.background

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImage
import coil.size.Size

@Composable
fun PlatformImageBackground(
    uri: String?,
    modifier: Modifier = Modifier,
    blurRadius: Dp = 3.dp,
    dimAlpha: Float = 0.25f,
    vignetteAlpha: Float = 0.4f,
    fadeDurationMillis: Int = 150,
    retryOnError: Boolean = false,
    onLuminanceComputed: ((Float) -> Unit)? = null,
    videoStillFramePercent: Double? = null,
    freezeAnimatable: Boolean = false,
    onOpaqueCoverageChanged: ((Boolean) -> Unit)? = null,
) {
    // Not keyed on uri, so it outlives URI changes. Only a null URI clears it here.
    val lastPainter = remember { mutableStateOf<AsyncImagePainter?>(null) }
    // Reset whenever the URI changes.
    val retryAttempt = remember(uri) { mutableIntStateOf(0) }
    // The nonce is part of the key() below, so bumping it replaces the image slot and its request.
    val retryNonce = remember(uri) { mutableIntStateOf(0) }

    val context = LocalContext.current
    // Compute decode size from screen dimensions to avoid decoding full-resolution
    // bitmaps only to heavily blur them.
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // Size is in pixels and is keyed on screen dp and density, so rotation or a density change
    // gives a new request. For example, 411 dp at density 2.625 gives 1079 px. The
    // coerceAtLeast(1) keeps a zero-dp configuration from producing a zero size.
    val backgroundDecodeSize = remember(configuration.screenWidthDp, configuration.screenHeightDp, density) {
        Size(
            density.roundToPx(configuration.screenWidthDp.dp).coerceAtLeast(1),
            density.roundToPx(configuration.screenHeightDp.dp).coerceAtLeast(1),
        )
    }

    // Remembered so the same spec object is reused until the duration changes.
    val contentTransition: AnimatedContentTransitionScope<String?>.() -> ContentTransform =
        remember(fadeDurationMillis) {
            {
                fadeIn(tween(durationMillis = fadeDurationMillis)) togetherWith
                    // The outgoing image starts fading only after half the fade duration, so it
                    // still covers the incoming one at first. With 150 ms, fade-out runs from 75
                    // to 225 ms. Odd durations round the delay down.
                    fadeOut(tween(durationMillis = fadeDurationMillis, delayMillis = fadeDurationMillis / 2)) using
                    SizeTransform(clip = false)
            }
        }

    // The overlay comes after AnimatedContent, so it draws over both images during a crossfade.
    Box(modifier = modifier.fillMaxSize()) {
        AnimatedContent(
            targetState = uri,
            transitionSpec = contentTransition,
            label = "platform_background_crossfade",
        ) { currentUri ->
            if (currentUri != null) {
                // key() on content URI + retry nonce ensures a new SubcomposeAsyncImage
                // is created, resetting Coil's internal state per slot.
                key(currentUri, retryNonce.intValue) {
                    // The request is rebuilt only when these inputs change. Blur radius and the
                    // callbacks are not among them.
                    val imageRequest = remember(
                        currentUri,
                        backgroundDecodeSize,
                        videoStillFramePercent,
                    ) {
                        buildBackgroundImageRequest(
                            context = context,
                            uri = currentUri,
                            decodeSize = backgroundDecodeSize,
                            videoStillFramePercent = videoStillFramePercent,
                        )
                    }

                    SubcomposeAsyncImage(
                        model = imageRequest,
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxSize()
                            .blur(blurRadius),
                        contentScale = ContentScale.Crop,
                        content = {
                            backgroundImageContent(
                                state = painter.state,
                                currentUri = currentUri,
                                retryOnError = retryOnError,
                                retryAttempt = retryAttempt,
                                onLuminanceComputed = onLuminanceComputed,
                                freezeAnimatable = freezeAnimatable,
                                onOpaqueCoverageChanged = onOpaqueCoverageChanged,
                                retryNonce = retryNonce,
                                blurRadius = blurRadius,
                                lastPainter = lastPainter,
                            )
                        },
                    )
                }
            } else {
                // When the URI is null, clear the last known painter so stale images
                // don't linger.
                lastPainter.value = null
            }
        }

        // Dark overlay
        BackgroundDimAndVignetteOverlay(dimAlpha, vignetteAlpha)
    }
}
