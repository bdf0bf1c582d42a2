/*
 * Plays a muted video as a blurred, dimmed background that loops with a pause between runs and
 * fades in once the first frame is drawn. One remembered ExoPlayer is driven by several effects:
 * one prepares it when the URI or retry counter changes, one mirrors playbackAllowed, one restarts
 * it after it ends, and one stops and re-prepares it with the host lifecycle. Player callbacks
 * feed events into reduceVideoBackgroundPhase, and the resulting phase decides the fade and
 * whether a restart re-prepares. Failures are counted per URI so that a URI judged bad is left as
 * a still instead of retried.
 */
package com.obnelia.launcher.ui.home.background

import android.graphics.Matrix
import android.view.TextureView
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.PlaybackException
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.delay

@Composable
fun LoopingVideoBackground(
    videoUri: String,
    playbackAllowed: Boolean,
    blurRadius: Dp,
    dimAlpha: Float,
    vignetteAlpha: Float,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    var phase by remember { mutableStateOf(VideoBackgroundPhase.Still) }
    var videoSize by remember { mutableStateOf(VideoSize.UNKNOWN) }
    var retryNonce by remember { mutableStateOf(0) }
    // The listener below is registered once under a Unit key, so it reads the URI through this
    // updated state to record or clear failures against the URI playing now, not the one from the
    // first composition.
    val currentUri by rememberUpdatedState(videoUri)
    // Incremented on STATE_ENDED to restart playback after a pause.
    var loopNonce by remember { mutableStateOf(0) }

    // Created once per composition lifetime and reused across URI changes; it is released only
    // when the first DisposableEffect leaves composition.
    val player = remember {
        ExoPlayer.Builder(context).build().apply {
            volume = 0f
            // REPEAT_MODE_OFF: we handle looping via STATE_ENDED + seekTo(0) so
            // we can insert a pause between loops.
            repeatMode = Player.REPEAT_MODE_OFF
            // Disabling the audio track type means audio is not selected for playback at all,
            // beyond being muted by the zero volume.
            trackSelectionParameters = trackSelectionParameters
                .buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, true)
                .build()
        }
    }

    DisposableEffect(Unit) {
        val listener = object : Player.Listener {
            override fun onRenderedFirstFrame() {
                VideoBackgroundPlaybackFailures.clear(currentUri)
                // Only Preparing becomes Live here, so a frame drawn while Still or Failed does
                // not make the video visible.
                phase = reduceVideoBackgroundPhase(phase, VideoBackgroundEvent.FirstFrameRendered)
            }

            override fun onVideoSizeChanged(size: VideoSize) {
                videoSize = size
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) {
                    loopNonce++
                }
            }

            // A URI not yet known bad moves to Preparing and bumps retryNonce, which relaunches
            // the prepare effect after VIDEO_RETRY_DELAY_MS; a known-bad URI moves to Failed and
            // is not retried.
            override fun onPlayerError(error: PlaybackException) {
                VideoBackgroundPlaybackFailures.record(currentUri)
                val knownBad = VideoBackgroundPlaybackFailures.isKnownBad(currentUri)
                phase = reduceVideoBackgroundPhase(
                    phase,
                    VideoBackgroundEvent.PlaybackError(willRetry = !knownBad)
                )
                if (!knownBad) retryNonce++
            }
        }

        player.addListener(listener)
        onDispose {
            player.removeListener(listener)
            player.release()
        }
    }

    val lifecycleOwner = LocalLifecycleOwner.current

    // Prepare / re-prepare whenever the URI or retry counter changes.
    LaunchedEffect(videoUri, retryNonce) {
        // Checked before any media is set, so a URI that already failed too often stays Still and
        // the player is emptied instead of prepared again.
        val knownBad = VideoBackgroundPlaybackFailures.isKnownBad(videoUri)
        phase = reduceVideoBackgroundPhase(phase, VideoBackgroundEvent.UriChanged(knownBad))

        if (knownBad) {
            player.stop()
            player.clearMediaItems()
            return@LaunchedEffect
        }

        // The first attempt for a URI prepares at once; only retries wait, and a retry that
        // finishes waiting while the host is below STARTED returns without setting media.
        if (retryNonce > 0) {
            delay(VIDEO_RETRY_DELAY_MS)
            if (!lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return@LaunchedEffect
        }

        player.setMediaItem(MediaItem.fromUri(videoUri))
        player.prepare()
    }

    // Ensure playWhenReady matches the caller's desired playback state.
    LaunchedEffect(playbackAllowed) {
        player.playWhenReady = playbackAllowed
    }

    // When video ends: wait VIDEO_LOOP_PAUSE_MS then restart from the beginning.
    LaunchedEffect(loopNonce) {
        if (loopNonce > 0) {
            delay(VIDEO_LOOP_PAUSE_MS)
            // With playWhenReady still true, seeking an ended player back to the start makes it
            // buffer and play again, which gives the loop without REPEAT_MODE_ON.
            player.seekTo(0)
        }
    }

    // Stop decoding when the app leaves the foreground; prepare again on return.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_STOP -> player.stop()
                Lifecycle.Event.ON_START -> {
                    // Still and Failed are skipped because in those phases the player has no media
                    // to prepare or is not meant to play.
                    if (phase == VideoBackgroundPhase.Preparing || phase == VideoBackgroundPhase.Live) {
                        player.prepare()
                    }
                }
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // The graphicsLayer alpha covers the whole Box, so the dim and vignette overlay fades in and
    // out together with the video.
    val videoAlpha by animateFloatAsState(
        targetValue = if (phase == VideoBackgroundPhase.Live) 1f else 0f,
        animationSpec = tween(durationMillis = VIDEO_FADE_IN_MS),
        label = "game_video_fade"
    )

    Box(
        modifier = modifier.graphicsLayer { alpha = videoAlpha },
        contentAlignment = Alignment.TopStart
    ) {
        // The layout listener reads player.videoSize directly because it runs outside composition,
        // while update uses the videoSize state so a size reported by the player triggers
        // recomposition and a fresh transform.
        AndroidView(
            factory = { ctx ->
                TextureView(ctx).also { tv ->
                    player.setVideoTextureView(tv)
                    // Re-apply center-crop transform every time the view's layout changes.
                    tv.addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
                        applyCenterCropTransform(view as TextureView, player.videoSize)
                    }
                }
            },
            modifier = Modifier
                .fillMaxSize()
                .blur(radius = blurRadius),
            update = { tv ->
                applyCenterCropTransform(tv, videoSize)
            }
        )
        BackgroundDimAndVignetteOverlay(dimAlpha, vignetteAlpha)
    }
}

/**
 * Applies a center-crop scale to [TextureView] so the video fills the view area
 * without distortion.
 */
private fun applyCenterCropTransform(tv: TextureView, videoSize: VideoSize) {
    val transform = calculateVideoCenterCropTransform(
        videoWidth = videoSize.width,
        videoHeight = videoSize.height,
        pixelWidthHeightRatio = videoSize.pixelWidthHeightRatio,
        viewWidth = tv.width,
        viewHeight = tv.height
    )
    tv.setTransform(
        Matrix().apply {
            // Scaling about the view centre keeps the crop symmetric, trimming equal amounts from
            // both edges of the enlarged axis.
            setScale(transform.scaleX, transform.scaleY, tv.width / 2f, tv.height / 2f)
        }
    )
}

/**
 * A pure transition function: UriChanged and PlaybackError set the phase no matter what the
 * current phase is, and only FirstFrameRendered depends on it.
 */
internal fun reduceVideoBackgroundPhase(
    current: VideoBackgroundPhase,
    event: VideoBackgroundEvent
): VideoBackgroundPhase = when (event) {
    is VideoBackgroundEvent.UriChanged -> {
        if (event.isKnownBad) VideoBackgroundPhase.Still else VideoBackgroundPhase.Preparing
    }

    VideoBackgroundEvent.FirstFrameRendered -> {
        if (current == VideoBackgroundPhase.Preparing) VideoBackgroundPhase.Live else current
    }

    is VideoBackgroundEvent.PlaybackError -> {
        if (event.willRetry) VideoBackgroundPhase.Preparing else VideoBackgroundPhase.Failed
    }
}

private val IDENTITY_TRANSFORM = VideoCropTransform(scaleX = 1f, scaleY = 1f)

internal fun calculateVideoCenterCropTransform(
    videoWidth: Int,
    videoHeight: Int,
    pixelWidthHeightRatio: Float,
    viewWidth: Int,
    viewHeight: Int
): VideoCropTransform {
    if (videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
        return IDENTITY_TRANSFORM
    }

    // A non-positive pixel ratio is treated as square pixels, so the stored width alone gives the
    // display aspect.
    val effectivePixelRatio = if (pixelWidthHeightRatio > 0f) pixelWidthHeightRatio else 1f
    val aspectRatio = (videoWidth * effectivePixelRatio) / videoHeight
    val viewRatio = viewWidth.toFloat() / viewHeight

    // TextureView stretches the frame to the view by default, so the wider ratio's axis is scaled
    // back up to restore proportions and overflow the view. For 1920x1080 (1.778) in a 1080x1920
    // view (0.5625), scaleX is 1.778 / 0.5625, about 3.16, and the sides are cropped.
    return if (aspectRatio > viewRatio) {
        VideoCropTransform(scaleX = aspectRatio / viewRatio, scaleY = 1f)
    } else {
        VideoCropTransform(scaleX = 1f, scaleY = viewRatio / aspectRatio)
    }
}

internal fun calculateVideoFitTransform(
    videoWidth: Int,
    videoHeight: Int,
    pixelWidthHeightRatio: Float,
    viewWidth: Int,
    viewHeight: Int
): VideoCropTransform {
    if (videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
        return IDENTITY_TRANSFORM
    }

    val effectivePixelRatio = if (pixelWidthHeightRatio > 0f) pixelWidthHeightRatio else 1f
    val aspectRatio = (videoWidth * effectivePixelRatio) / videoHeight
    val viewRatio = viewWidth.toFloat() / viewHeight

    // The inverse of the crop case shrinks one axis so the whole frame fits inside the view. The
    // same 1920x1080 video in a 1080x1920 view gets scaleY of 0.5625 / 1.778, about 0.316, leaving
    // bands above and below.
    return if (aspectRatio > viewRatio) {
        VideoCropTransform(scaleX = 1f, scaleY = viewRatio / aspectRatio)
    } else {
        VideoCropTransform(scaleX = aspectRatio / viewRatio, scaleY = 1f)
    }
}

internal fun recordVideoFailure(
    existing: Map<String, Int>,
    uri: String,
    maxEntries: Int
): Map<String, Int> {
    // Adding to an existing key keeps its place in the insertion order, while a new key goes last.
    // With {a=1, b=2}, adding b gives {a=1, b=3}.
    val nextFailures = existing + (uri to (existing[uri] ?: 0) + 1)
    return if (nextFailures.size <= maxEntries) {
        nextFailures
    } else {
        // Only a new key can push the size past maxEntries. In that case the earliest-inserted key
        // is dropped, so with {a=1, b=2} and maxEntries 2, adding c returns {b=2, c=1}.
        nextFailures - nextFailures.keys.first()
    }
}

private const val VIDEO_FADE_IN_MS = 350
/** Delay after the video ends before it loops. */
private const val VIDEO_LOOP_PAUSE_MS = 1000L
/**
 * Waited before each retry after a recoverable error.
 */
private const val VIDEO_RETRY_DELAY_MS = 750L
private const val MAX_FAILED_URI_ENTRIES = 64
private const val MAX_PLAYBACK_STRIKES = 3
