/*
 * Plays a muted, looping preview video inside a Compose-hosted TextureView and fades it in once
 * the first frame has been drawn. One ExoPlayer is kept for the composable's lifetime. A listener
 * registered once turns player events into Compose state and caller callbacks, and each new URI
 * opens a cached source on the IO dispatcher before preparing. Size state and view layout changes
 * both feed applyPreviewTransform, which scales the texture to fit or crop.
 * rememberVideoPreviewActive lets callers hold off playback until focus has dwelt on a card.
 */
package com.obnelia.launcher.ui.home.gameoptions

import android.graphics.Matrix
import android.view.TextureView
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import com.obnelia.launcher.ui.home.background.calculateVideoCenterCropTransform
import com.obnelia.launcher.ui.home.background.calculateVideoFitTransform
import com.obnelia.launcher.ui.home.background.videoDisplayAspectRatio
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Duration of the alpha tween from invisible to visible once the first frame renders.
 */
internal const val VIDEO_PREVIEW_FADE_IN_MS = 250
/**
 * How long focus must be held before rememberVideoPreviewActive reports true.
 */
private const val VIDEO_PREVIEW_FOCUS_DWELL_MS = 400L

@Composable
internal fun VideoPreviewPlayer(
    videoUri: String,
    modifier: Modifier = Modifier,
    fitInsideBounds: Boolean = false,
    onFirstFrame: () -> Unit = {},
    onPlaybackFailed: () -> Unit = {},
    // Reports the video's natural display aspect once known (rotation-normalised, PAR-aware).
    onVideoAspectRatio: (Float) -> Unit = {},
) {
    val context = LocalContext.current
    var firstFrameRendered by remember { mutableStateOf(false) }
    var videoSize by remember { mutableStateOf(VideoSize.UNKNOWN) }
    // The listener is registered only once, so it reads these holders to reach the latest lambdas
    // rather than those from the first composition.
    val currentOnFirstFrame by rememberUpdatedState(onFirstFrame)
    val currentOnPlaybackFailed by rememberUpdatedState(onPlaybackFailed)
    val currentOnVideoAspectRatio by rememberUpdatedState(onVideoAspectRatio)

    // Play from the cached source, falling back to the URL.
    val cachedSource = remember { CachedVideoSource() }

    // Built once and reused when videoUri changes; it is released only in onDispose below.
    val exoPlayer = remember {
        ExoPlayer.Builder(context).build().apply {
            // Preview videos are muted.
            volume = 0f
            repeatMode = Player.REPEAT_MODE_ONE
            // Disable the audio track type entirely so no audio is rendered or requested.
            trackSelectionParameters =
                trackSelectionParameters
                    .buildUpon()
                    .setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, true)
                    .build()
            playWhenReady = true
        }
    }

    // Keyed on Unit so the listener is attached once; on leaving composition the listener is
    // removed, the player released and the cached source closed.
    DisposableEffect(Unit) {
        val listener =
            object : Player.Listener {
                override fun onRenderedFirstFrame() {
                    // Setting this state starts the glowAlpha animation toward 1.
                    firstFrameRendered = true
                    currentOnFirstFrame()
                }

                override fun onVideoSizeChanged(size: VideoSize) {
                    // Storing the size recomposes the AndroidView, whose update block reapplies
                    // the transform with the new dimensions.
                    videoSize = size
                    // When the helper returns null, no aspect ratio is reported.
                    videoDisplayAspectRatio(
                        width = size.width,
                        height = size.height,
                        pixelWidthHeightRatio = size.pixelWidthHeightRatio,
                        unappliedRotationDegrees = size.unappliedRotationDegrees,
                    )?.let(currentOnVideoAspectRatio)
                }

                override fun onPlayerError(error: PlaybackException) {
                    currentOnPlaybackFailed()
                }
            }
        exoPlayer.addListener(listener)

        onDispose {
            exoPlayer.removeListener(listener)
            exoPlayer.release()
            cachedSource.close()
        }
    }

    // Restarts on each new URI and cancels any open still running for the previous one.
    LaunchedEffect(videoUri) {
        // Resetting makes alpha animate back toward 0, so the new video fades in again on its
        // first frame.
        firstFrameRendered = false
        // Open the source off the main thread.
        val source = withContext(Dispatchers.IO) { cachedSource.openFor(context, videoUri) }
        // A null source falls back to playing the raw URI string.
        exoPlayer.setMediaItem(MediaItem.fromUri(source ?: videoUri))
        exoPlayer.prepare()
    }

    // Stays at 0 until the first frame, then tweens to 1 over 250 ms.
    val glowAlpha by
        animateFloatAsState(
            targetValue = if (firstFrameRendered) 1f else 0f,
            animationSpec = tween(VIDEO_PREVIEW_FADE_IN_MS),
            label = "video_preview_fade",
        )

    AndroidView(
        factory = { ctx ->
            TextureView(ctx).apply {
                // Non-opaque so the alpha layer and any uncovered area show what lies beneath.
                isOpaque = false
                // Attached once when the view is created; the player renders into this texture
                // from then on.
                exoPlayer.setVideoTextureView(this)
                // Re-apply the fit/crop transform whenever the view's own layout
                // bounds change.
                addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
                    applyPreviewTransform(
                        view as TextureView,
                        exoPlayer.videoSize,
                        fitInsideBounds,
                    )
                }
            }
        },
        modifier = modifier.graphicsLayer { alpha = glowAlpha },
        update = { textureView ->
            applyPreviewTransform(textureView, videoSize, fitInsideBounds)
        },
    )
}

/**
 * Takes per-axis scales from the fit or crop helper and applies them to the texture.
 */
private fun applyPreviewTransform(
    textureView: TextureView,
    videoSize: VideoSize,
    fitInsideBounds: Boolean,
) {
    val transform =
        if (fitInsideBounds) {
            calculateVideoFitTransform(
                videoWidth = videoSize.width,
                videoHeight = videoSize.height,
                pixelWidthHeightRatio = videoSize.pixelWidthHeightRatio,
                viewWidth = textureView.width,
                viewHeight = textureView.height,
            )
        } else {
            calculateVideoCenterCropTransform(
                videoWidth = videoSize.width,
                videoHeight = videoSize.height,
                pixelWidthHeightRatio = videoSize.pixelWidthHeightRatio,
                viewWidth = textureView.width,
                viewHeight = textureView.height,
            )
        }
    textureView.setTransform(
        Matrix().apply {
            // Pivoting at the view centre keeps the video centred: on a 1000 px wide view, scaleX
            // 1.5 extends 250 px past each edge, and 0.5 leaves 250 px empty on each side.
            setScale(
                transform.scaleX,
                transform.scaleY,
                textureView.width / 2f,
                textureView.height / 2f,
            )
        }
    )
}

/**
 * Whether a focused card's preview video should be allowed to start playing.
 * Becomes true only after focus has been held for a short dwell time, and
 * false as soon as focus is lost.
 */
@Composable
internal fun rememberVideoPreviewActive(isFocused: Boolean): Boolean {
    var active by remember { mutableStateOf(false) }
    // Changing isFocused cancels a pending delay, so focus held for only 300 ms never sets active
    // to true.
    LaunchedEffect(isFocused) {
        if (isFocused) {
            delay(VIDEO_PREVIEW_FOCUS_DWELL_MS)
            active = true
        } else {
            // Losing focus clears active at once, with no delay.
            active = false
        }
    }
    return active
}
