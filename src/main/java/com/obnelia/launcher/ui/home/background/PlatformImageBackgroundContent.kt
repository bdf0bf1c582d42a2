/*
 * Supplies the content of a Coil SubcomposeAsyncImage for the platform background, reacting to the
 * painter's load state on each recomposition. It first runs effects that freeze or coalesce
 * animatable drawables and report opaque coverage. A keyed effect then resets the retry count and
 * reports luminance on success, or waits and bumps retryAttempt and retryNonce on error. The
 * shared lastBackgroundPainter holds the last successful painter: Loading and Empty states draw it
 * blurred, while an error clears it so nothing is drawn.
 */
package com.obnelia.launcher.ui.home.background

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageContent
import coil.compose.SubcomposeAsyncImageScope
import com.obnelia.launcher.ui.image.CoalesceAnimatableInvalidationsEffect
import kotlinx.coroutines.delay

internal class PlatformImageBackgroundContent(
    private val freezeAnimatable: Boolean,
    private val onOpaqueCoverageChanged: (Boolean) -> Unit,
    private val currentUri: String,
    private val retryOnError: Boolean,
    private val retryAttempt: MutableIntState,
    private val onLuminanceComputed: ((Float) -> Unit)?,
    private val retryNonce: MutableIntState,
    private val blurRadius: Dp,
    private val lastBackgroundPainter: MutableState<AsyncImagePainter?>,
) {
    @Composable
    operator fun SubcomposeAsyncImageScope.invoke() {
        val state = painter.state
        FreezeAnimatableEffect(
            state = state,
            freeze = freezeAnimatable,
        )
        CoalesceAnimatableInvalidationsEffect(state)
        ReportOpaqueCoverageEffect(
            state = state,
            onOpaqueCoverageChanged = onOpaqueCoverageChanged,
        )
        // Keying on retryAttempt restarts the effect after each bump, and any key change cancels a
        // pending retry delay.
        LaunchedEffect(currentUri, state, retryOnError, retryAttempt.intValue) {
            when (state) {
                is AsyncImagePainter.State.Success -> {
                    if (retryAttempt.intValue != 0) {
                        // A success ends the retry sequence, so the next failure starts again from
                        // attempt 0.
                        retryAttempt.intValue = 0
                    }
                    if (onLuminanceComputed == null) return@LaunchedEffect
                    val luminance = backgroundDrawableLuminance(state.result.drawable)
                    if (luminance != null) {
                        onLuminanceComputed(luminance)
                    }
                }

                is AsyncImagePainter.State.Error -> {
                    // Whether to retry depends on the flag, the URI and the attempts so far; when
                    // this returns false the error is final and nothing is drawn.
                    if (!shouldRetryBackgroundImageLoad(retryOnError, currentUri, retryAttempt.intValue)) {
                        return@LaunchedEffect
                    }
                    // Retry a failed load after a delay that depends on the attempt count.
                    delay(backgroundImageRetryDelayMs(retryAttempt.intValue))
                    // The attempt count rises only after the delay, so the next retry check and
                    // delay see the new value; retryNonce is bumped alongside it.
                    retryAttempt.intValue += 1
                    retryNonce.intValue += 1
                }

                else -> Unit
            }
        }
        when (state) {
            is AsyncImagePainter.State.Success -> {
                lastBackgroundPainter.value = painter
                SubcomposeAsyncImageContent()
            }

            is AsyncImagePainter.State.Error -> lastBackgroundPainter.value = null
            is AsyncImagePainter.State.Loading,
            is AsyncImagePainter.State.Empty,
            -> {
                // Keep showing the last loaded image, blurred, until a new one succeeds.
                val lastPainter = lastBackgroundPainter.value
                // Until the first success there is no stored painter, so nothing is drawn during
                // the first load.
                if (lastPainter != null) {
                    Image(
                        painter = lastPainter,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize().blur(blurRadius),
                        contentScale = ContentScale.Crop,
                    )
                }
            }
            else -> Unit
        }
    }
}
