/*
 * Draws the home screen background as stacked layers. The base layer is either a platform or
 * wallpaper image loaded with Coil, or a drawn animation of waves, floating cover cards or
 * floating symbols. Optional blur, gradient and dim layers sit above it, and a game media overlay
 * fades in on top. AnimatedBackground combines lifecycle state, overlay opacity and a settle delay
 * to decide when the base layers may animate and when they are dropped entirely, then passes those
 * flags down. The animated styles advance their state on ticks from the shared
 * AnimatedInvalidateCoalescer and redraw by reading Compose state.
 */
package com.obnelia.launcher.ui.home.background

import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState
import coil.compose.SubcomposeAsyncImageScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlin.ranges.coerceIn
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.support.isVideoBackgroundUri
import com.obnelia.launcher.ui.image.AnimatedInvalidateCoalescer
import kotlinx.coroutines.delay
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.draw.blur
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImage
import coil.size.Size
import android.content.Context
import android.graphics.Bitmap
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import coil.request.ImageRequest
import coil.size.Scale
import com.obnelia.launcher.ui.image.videoStillFrame
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.sqrt
import androidx.compose.foundation.Canvas
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import kotlin.math.min
import kotlin.math.sin
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import kotlin.random.Random
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.zIndex
import coil.compose.AsyncImage
import coil.request.CachePolicy
import com.obnelia.launcher.ui.home.HomeLayoutDefaults
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.ui.text.TextStyle
import coil.compose.SubcomposeAsyncImageContent

// Constants and shared state for the home background animations, such as timing, retry
// limits, and the floating cover layout values.
private const val WAVE_SAMPLE_STEP_PX = 20f
/**
 * Read by WavesBackground when the waves are not animated. Nothing here writes it, so static waves
 * are always drawn at time 0.
 */
private val STATIC_WAVE_TIME = mutableFloatStateOf(0f)
private const val ANIMATION_CYCLE_DURATION_MS = 10_000 * 1000
/**
 * Used as a modulus on elapsed seconds, so the wave time wraps back to 0 after 10,000 seconds
 * instead of growing without bound.
 */
private const val ANIMATION_CYCLE_DURATION_SECONDS = 10_000f
/**
 * Not read by any code shown here; the overlay fades use their own 600 ms tweens.
 */
private const val GAME_MEDIA_SWITCH_CROSSFADE_MS = 180
/**
 * With the default of 5, shouldRetryBackgroundImageLoad allows attempts 0 through 4, and attempt 5
 * stops retrying.
 */
private const val BACKGROUND_IMAGE_MAX_RETRY_ATTEMPTS = 5
/**
 * backgroundImageRetryDelayMs multiplies this by attempt + 1 and caps the result at
 * BACKGROUND_IMAGE_RETRY_MAX_DELAY_MS. Attempts 0 to 4 therefore wait 800, 1600, 2400, 3200 and
 * 4000 ms.
 */
private const val BACKGROUND_IMAGE_RETRY_BASE_DELAY_MS = 800L
private const val BACKGROUND_IMAGE_RETRY_MAX_DELAY_MS = 5_000L
/**
 * Dot grid spacing and dot radius in dp. They are converted to pixels with the current density in
 * FloatingCoverDotGrid.
 */
private const val FLOATING_COVER_DOT_SPACING_DP = 32f
private const val FLOATING_COVER_DOT_RADIUS_DP = 1.5f
private const val FLOATING_COVER_DOT_ALPHA = 0.16f
/**
 * Card width bounds in dp, applied after the height is multiplied by the aspect ratio. A very
 * narrow or very wide cover is clamped into 72 to 240 dp.
 */
private const val FLOATING_COVER_MIN_WIDTH_DP = 72f
private const val FLOATING_COVER_MAX_WIDTH_DP = 240f
/**
 * Card height in dp at full depth. It is multiplied by a zoom between FLOATING_COVER_MIN_SCALE and
 * FLOATING_COVER_MAX_SCALE, so the height ranges from 99 to 180 dp.
 */
private const val FLOATING_COVER_BASE_HEIGHT_DP = 180f
private const val FLOATING_COVER_MAX_SCALE = 1.0f
private const val FLOATING_COVER_MIN_SCALE = 0.55f
/**
 * Vertical speeds in fractions of the area height per second. Depth picks the value between them,
 * so near cards fall faster than far ones.
 */
private const val FLOATING_COVER_MAX_SPEED = 0.0065f
private const val FLOATING_COVER_MIN_SPEED = 0.0018f
/**
 * Largest horizontal drift in fractions of the area width per second, in either direction.
 */
private const val FLOATING_COVER_MAX_X_DRIFT = 0.0022f
private const val FLOATING_COVER_MAX_ROTATION_DEGREES = 24f
/**
 * Card alpha range, chosen by normalized depth in the same way as the zoom.
 */
private const val FLOATING_COVER_MIN_ALPHA = 0.20f
private const val FLOATING_COVER_MAX_ALPHA = 0.52f
/**
 * Range that card depths are drawn from. normalizeDepth maps it onto 0..1.
 */
private const val FLOATING_COVER_MIN_DEPTH = 0.20f
private const val FLOATING_COVER_MAX_DEPTH = 1.0f
private const val FLOATING_COVER_CARD_BLUR_RADIUS_DP = 2.5f
/**
 * One physics step at 60 steps per second. Frame time is banked in an accumulator and spent in
 * steps of this size.
 */
private const val FLOATING_COVER_PHYSICS_STEP_SECONDS = 1f / 60f
private const val FLOATING_COVER_MAX_DELTA_SECONDS = 0.08f
private const val FLOATING_COVER_MAX_CATCH_UP_STEPS = 4
/**
 * Width-to-height ratio used before a cover's own ratio is known. Measured ratios are clamped
 * between the min and max below.
 */
private const val FLOATING_COVER_FALLBACK_ASPECT_RATIO = 2f / 3f
private const val FLOATING_COVER_MIN_ASPECT_RATIO = 0.35f
private const val FLOATING_COVER_MAX_ASPECT_RATIO = 1.6f
/**
 * Normalized y range for the first layout, so the initial cards fill the whole visible area.
 */
private val FLOATING_COVER_INITIAL_Y_RANGE = 0f..1f
/**
 * Respawned cards start above the top edge, between 0.45 and 0.08 of the height above it, and then
 * fall into view.
 */
private val FLOATING_COVER_RESPAWN_Y_RANGE = -0.45f..-0.08f
/**
 * A card whose next position is left of -0.35, right of 1.35 or below 1.35 (all in normalized
 * units) counts as off screen and is respawned.
 */
private const val FLOATING_COVER_OFFSCREEN_LEFT_X = -0.35f
private const val FLOATING_COVER_OFFSCREEN_RIGHT_X = 1.35f
private const val FLOATING_COVER_OFFSCREEN_BOTTOM_Y = 1.35f
private const val FLOATING_COVER_HALTON_CANDIDATES = 14
/**
 * Backgrounds brighter than this luminance get black dots; darker ones get white dots.
 */
private const val FLOATING_COVER_LIGHT_BG_LUMINANCE_THRESHOLD = 0.55f
private const val FLOATING_COVER_LAYER_FADE_DURATION_MS = 400

/**
 * Background made of a base layer and a game media overlay that fades in
 * and out on top of it.
 *
 * @param style Background style configuration
 * @param modifier Modifier for the container
 * @param backgroundUri URI of the background image
 * @param fallbackUri URI of the fallback image
 * @param gameMediaUri URI of the game media shown in the overlay; a blank
 *   value counts as none
 * @param type Media type of [gameMediaUri]
 * @param pauseAnimations Whether to pause animations
 * @param blurRadius Blur radius, clamped to 0-8
 * @param blurTargets Preference keys of the image targets that get blurred
 * @param overlayEnabled Whether to enable color overlay
 * @param dimAlpha Alpha for dim overlay, clamped to 0.0-0.5
 * @param dimTargets Preference keys of the image targets that get dimmed
 * @param floatingCovers List of floating cover sources to animate
 * @param isOverlayOpaque Returns true when an overlay on top should pause
 *   the background.
 */
@Composable
fun AnimatedBackground(
    style: BackgroundStyle,
    modifier: Modifier = Modifier,
    backgroundUri: String? = null,
    fallbackUri: String? = null,
    gameMediaUri: String? = null,
    type: BackgroundMediaType? = null,
    pauseAnimations: Boolean = false,
    blurRadius: Float = 3f,
    blurTargets: Set<String> = BackgroundImageEffectTarget.defaultPreferenceKeys(),
    overlayEnabled: Boolean = false,
    dimAlpha: Float = 0.25f,
    dimTargets: Set<String> = BackgroundImageEffectTarget.defaultPreferenceKeys(),
    floatingCovers: List<FloatingCoverSource> = emptyList(),
    gameMediaOverlayVisible: Boolean = false,
    isOverlayOpaque: () -> Boolean = { false },
    isOverlayLoading: () -> Boolean = { false },
    overlayPresentsOpaqueImage: Boolean = false,
    onBlurChanged: ((Float) -> Unit)? = null,
    onDimChanged: ((Float) -> Unit)? = null,
) {
    // Read on every composition. Any snapshot state the lambda reads makes this composable
    // recompose when that state changes.
    val overlayOpaque = isOverlayOpaque()
    val lifecycleOwner = LocalLifecycleOwner.current
    // Starts false and turns true the first time the lifecycle reaches RESUMED. This code never
    // sets it back to false.
    var isVisible by remember { mutableStateOf(false) }

    LaunchedEffect(lifecycleOwner) {
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            isVisible = true
        }
    }

    // A blank string counts the same as null, so it hides the overlay.
    val resolvedGameMediaUri = gameMediaUri?.takeIf { it.isNotBlank() }

    // Remember the last non-null game media uri together with its type, so
    // the overlay still has something to show while it fades out.
    val cachedGameMediaUri = remember { mutableStateOf<String?>(null) }
    val cachedGameMediaType = remember { mutableStateOf<BackgroundMediaType?>(null) }
    // Only a non-null uri updates the cache. A null leaves the previous uri and type in place, so
    // the overlay still has content while it fades out.
    LaunchedEffect(resolvedGameMediaUri, type) {
        if (resolvedGameMediaUri != null) {
            cachedGameMediaUri.value = resolvedGameMediaUri
            cachedGameMediaType.value = type
        }
    }
    // The cached uri only supplies content while the overlay is hiding. Visibility below still
    // needs a fresh uri.
    val displayedUri = resolvedGameMediaUri ?: cachedGameMediaUri.value
    // The current type belongs to a fresh uri, the cached type to the cached uri.
    val displayedType = if (resolvedGameMediaUri != null) type else cachedGameMediaType.value
    val overlayMediaUri = displayedUri
    val overlayMediaType = displayedType
    // True only while a fresh non-blank uri is present, so clearing the uri starts the overlay's
    // fade-out even though the cached uri keeps it drawn.
    val overlayVisibleWithMedia = resolvedGameMediaUri != null && overlayMediaUri != null
    // Animations run only after the first resume and never while an opaque overlay is reported.
    val shouldRunAnimations = isVisible && !overlayOpaque
    // Set true by the overlay's onFrameRendered callback and reset here when the overlay hides.
    // The next showing must therefore report a frame again before the base can freeze.
    val isRenderPipelineStable = remember { mutableStateOf(false) }
    LaunchedEffect(overlayVisibleWithMedia) {
        if (!overlayVisibleWithMedia) {
            isRenderPipelineStable.value = false
        }
    }
    // Requests the settle timer only after the overlay is shown and has reported a frame. Example:
    // the overlay appears at 0 ms and reports a frame at 150 ms, so coverage settles at 750 ms.
    val overlayCoverageSettled = rememberOverlayCoverageSettled(
        overlayVisibleWithMedia && isRenderPipelineStable.value,
    )
    // The base layers are frozen and left out when an opaque overlay is on top. They are also
    // frozen once the visible overlay has rendered and its 600 ms settle, matching the fade-in,
    // has passed. At that point the fade is complete and the base is hidden anyway.
    val shouldFreezeBaseBackground = shouldFreezeBaseBackgroundAnimatable(
        pauseAnimations = overlayOpaque,
        overlayVisible = overlayVisibleWithMedia,
        overlayPresentsOpaqueImage = isRenderPipelineStable.value,
        overlayTransitionSettled = overlayCoverageSettled,
    )

    // Clamp values for safety
    val effectiveBlurRadius = blurRadius.coerceIn(0f, 8f)
    // Dim is limited to 0.5 black, so the image always stays visible.
    val effectiveDimAlpha = dimAlpha.coerceIn(0f, 0.5f)
    // Only the Fanart and Screenshot keys switch blur on for the game media overlay. The base
    // layer instead blurs whenever blurTargets holds any key at all.
    val blurEnabled = BackgroundImageEffectTarget.Fanart.preferenceKey in blurTargets ||
        BackgroundImageEffectTarget.Screenshot.preferenceKey in blurTargets
    // The same rule as blurEnabled, applied to the overlay's dim: only the Fanart and Screenshot
    // keys count.
    val overlayEnabledEffective = BackgroundImageEffectTarget.Fanart.preferenceKey in dimTargets ||
        BackgroundImageEffectTarget.Screenshot.preferenceKey in dimTargets

    // The composable lambda is rebuilt only when one of these keys changes. Any new value it
    // captures must be added to the key list, or the lambda keeps drawing with the old value.
    val baseBackgroundContent: @Composable (Modifier) -> Unit = remember(
        style,
        backgroundUri,
        fallbackUri,
        pauseAnimations,
        effectiveBlurRadius,
        blurTargets,
        overlayEnabled,
        effectiveDimAlpha,
        dimTargets,
        shouldRunAnimations,
        overlayOpaque,
        shouldFreezeBaseBackground,
        floatingCovers,
        gameMediaOverlayVisible,
        overlayVisibleWithMedia,
        overlayPresentsOpaqueImage,
        onBlurChanged,
    ) {
        // Takes the modifier as an argument, so the caller decides the base layers' size while the
        // lambda stays remembered.
        @Composable { contentModifier: Modifier ->
            Box(modifier = contentModifier) {
                // The base layers are left out while the game media overlay covers them.
                if (!shouldFreezeBaseBackground) {
                    // Layer 1: Background image
                    val imageContent: @Composable (Modifier) -> Unit = { imageModifier ->
                        BackgroundImage(
                            style = style,
                            modifier = imageModifier,
                            backgroundUri = backgroundUri,
                            fallbackUri = fallbackUri,
                            enableAnimation = shouldRunAnimations && !pauseAnimations,
                        )
                    }

                    // Layer 2: Blur effect (if enabled)
                    if (effectiveBlurRadius > 0f && blurTargets.isNotEmpty()) {
                        // The blur modifier sits on the container, so it blurs the image content
                        // drawn inside it.
                        BlurEffect(
                            modifier = Modifier.fillMaxSize(),
                            radius = effectiveBlurRadius,
                        ) {
                            imageContent(Modifier.fillMaxSize())
                        }
                    } else {
                        // With a radius of 0, or no targets, the image is drawn directly and no
                        // blur layer is added.
                        imageContent(Modifier.fillMaxSize())
                    }

                    // Layer 3: Gradient overlay (bottom to top)
                    GradientOverlay(
                        modifier = Modifier.fillMaxSize(),
                        intensity = 0.5f,
                    )

                    // Requires both the overlay switch and at least one dim target. The dim
                    // strength is the clamped effectiveDimAlpha, plus a fixed 0.1 accent tint.
                    if (overlayEnabled && dimTargets.isNotEmpty()) {
                        ColorOverlay(
                            modifier = Modifier.fillMaxSize(),
                            darkAlpha = effectiveDimAlpha,
                            accentAlpha = 0.1f,
                        )
                    }

                    // Layer 4: Floating cover art
                    if (floatingCovers.isNotEmpty() && !gameMediaOverlayVisible) {
                        // Hidden while the game media overlay is shown. The cards stay composed
                        // but stop moving whenever animations should not run.
                        FloatingCoverArt(
                            coverSources = floatingCovers,
                            modifier = Modifier.fillMaxSize(),
                            pauseAnimations = pauseAnimations || !shouldRunAnimations,
                        )
                    }
                }
            }
        }
    }

    // The base layers are composed first and the overlay after, so the overlay draws above them
    // inside the same Box.
    Box(modifier = modifier) {
        // Called even when frozen; the lambda then emits an empty Box.
        baseBackgroundContent(Modifier.fillMaxSize())

        // Layer 5: Game media overlay, fading in and out above the base layers
        androidx.compose.animation.AnimatedVisibility(
            visible = overlayVisibleWithMedia,
            enter = androidx.compose.animation.fadeIn(
                androidx.compose.animation.core.tween(durationMillis = 600),
            ),
            exit = androidx.compose.animation.fadeOut(
                androidx.compose.animation.core.tween(durationMillis = 600),
            ),
            label = "game_media_overlay",
        ) {
            // Blur and dim reach the overlay only when the Fanart or Screenshot keys are set. The
            // onFrameRendered lambda is remembered so its identity stays the same across
            // recompositions.
            GameMediaOverlayLayer(
                gameMediaUri = overlayMediaUri,
                type = overlayMediaType,
                pauseAnimations = pauseAnimations || !shouldRunAnimations,
                blurRadius = if (blurEnabled) effectiveBlurRadius else 0f,
                dimAlpha = if (overlayEnabled && overlayEnabledEffective) effectiveDimAlpha else 0f,
                isLoading = isOverlayLoading,
                onDimChanged = onDimChanged,
                onFrameRendered = remember { { isRenderPipelineStable.value = true } },
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}

/**
 * Matches the overlay's 600 ms fade-in, so coverage counts as settled once the fade has finished.
 */
private const val BACKGROUND_OVERLAY_SETTLE_DELAY_MS = 600L

/**
 * True only for a BitmapDrawable whose bitmap has no alpha channel. Null, any other drawable type,
 * or a bitmap with alpha all give false.
 */
internal fun presentsOpaqueImage(drawable: Drawable?): Boolean =
    (drawable as? BitmapDrawable)?.bitmap?.hasAlpha() == false

/**
 * True once coverage has been requested for [BACKGROUND_OVERLAY_SETTLE_DELAY_MS];
 * reset to false as soon as coverage is no longer requested.
 */
@Composable
private fun rememberOverlayCoverageSettled(coverageRequested: Boolean): Boolean {
    // Survives recomposition; only the effect below changes it.
    val settled = remember { mutableStateOf(false) }
    // Restarts on each change of coverageRequested. If the request drops before 600 ms, the
    // pending delay is cancelled and settled never turns true for that request.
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

/**
 * Shows an image, or a video's still frame, clipped to a rounded rectangle, and adds a looping
 * video on top when playback is allowed. The corner radius grows with progress, for example radius
 * 24 at progress 0.5 gives 12 dp. The image scales up by min(0.5, progress × 1.6), so progress
 * 0.25 gives 1.4x and any progress from 0.3125 up gives 1.5x. Coverage reports become 1 for opaque
 * and 0 otherwise.
 */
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
    // The MIME type is looked up once per uri. A failed lookup, or a null uri, leaves null, and
    // isVideoBackgroundUri then decides from the uri alone.
    val mimeType = remember(imageUri) {
        imageUri?.let { uri -> runCatching { context.contentResolver.getType(Uri.parse(uri)) }.getOrNull() }
    }
    val isVideo = isVideoBackgroundUri(imageUri, mimeType)
    // A video is played only when enabled, when it is detected as a video, and when it is not in
    // the known-failure list. In every other case only the still image shows.
    val videoUri = imageUri.takeIf {
        it != null &&
            enabled &&
            isVideo &&
            !VideoBackgroundPlaybackFailures.isKnownBad(it)
    }
    // Without withRadius the corners stay square whatever the progress.
    val imageRadius = if (withRadius) radius.dp else 0.dp
    val rectProgress = if (animated) progress else 0f
    val scale = if (animated) {
        minOf(0.50f, progress * 1.6f)
    } else {
        0f
    }
    PlatformImageBackground(
        uri = imageUri,
        modifier = modifier.clip(RoundedCornerShape(imageRadius * rectProgress)).graphicsLayer {
            scaleX = 1f + scale
            scaleY = 1f + scale
        },
        // A video that will not be played still shows its still image, dimmed
        dimAlpha = if (isVideo && videoUri == null) 0.30f else 0.25f,
        videoStillFramePercent = if (isVideo) 0.0 else null,
        onOpaqueCoverageChanged = { opaque -> onCoverageChanged(if (opaque) 1f else 0f) },
    )
    // Composed after the still image, so the video draws over it. The video gets the same clip but
    // not the scale.
    videoUri?.let {
        LoopingVideoBackground(
            videoUri = it,
            playbackAllowed = looping,
            blurRadius = 0.dp,
            dimAlpha = 0f,
            vignetteAlpha = 0f,
            modifier = modifier.clip(RoundedCornerShape(imageRadius * rectProgress)),
        )
    }
}

/**
 * Retries only when enabled, when the uri has text, and when the attempt lies in 0 until
 * maxRetryAttempts. A negative attempt, or a max of 0 or less, therefore never retries.
 */
internal fun shouldRetryBackgroundImageLoad(
    retryOnError: Boolean,
    imageUri: String?,
    retryAttempt: Int,
    maxRetryAttempts: Int = BACKGROUND_IMAGE_MAX_RETRY_ATTEMPTS,
): Boolean =
    retryOnError &&
        !imageUri.isNullOrBlank() &&
        maxRetryAttempts > 0 &&
        retryAttempt in 0 until maxRetryAttempts

internal fun backgroundImageRetryDelayMs(
    retryAttempt: Int,
    baseDelayMs: Long = BACKGROUND_IMAGE_RETRY_BASE_DELAY_MS,
    maxDelayMs: Long = BACKGROUND_IMAGE_RETRY_MAX_DELAY_MS,
): Long {
    // The base is at least 100 ms, the cap at least the base, and the multiplier at least 1.
    // Example: attempt 3 gives 800 × 4 = 3200 ms. Attempt 6 gives 5600, capped to 5000. Attempt -3
    // gives 800.
    val base = baseDelayMs.coerceAtLeast(100L)
    val cap = maxDelayMs.coerceAtLeast(base)
    val attempts = (retryAttempt + 1).coerceAtLeast(1)
    return (base * attempts).coerceAtMost(cap)
}

/**
 * Picks the drawn animation for non-image styles; any other style draws nothing. BackgroundImage
 * calls this without covers or highlight, so Particles then passes showCards = false and shows
 * only the dot grid.
 */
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
                // Each composed instance keeps its own time, starting at 0.
                val time = remember { mutableFloatStateOf(0f) }
                LaunchedEffect(Unit) {
                    // The start is captured once, so the time counts from when the effect
                    // launched, not from the first tick.
                    val start = System.nanoTime()
                    // Advance the wave time, in seconds, on every shared animation tick
                    AnimatedInvalidateCoalescer.shared.awaitTick()
                    while (true) {
                        // Example: 12.5 s after the start the time is 12.5. After 10,003 s it
                        // reads 3.
                        time.floatValue = ((System.nanoTime() - start) / 1_000_000_000f) % ANIMATION_CYCLE_DURATION_SECONDS
                        AnimatedInvalidateCoalescer.shared.awaitTick()
                    }
                }
                WavesBackground(time, modifier)
            } else {
                // The shared frozen time is never advanced, so no effect runs for static waves.
                WavesBackground(STATIC_WAVE_TIME, modifier)
            }
        }
        // Cards show only while highlighted and not paused.
        BackgroundStyle.Particles -> FloatingCoversBackground(covers, animate, highlight && !paused, modifier)
        BackgroundStyle.FloatingSymbols -> FloatingSymbolsBackground(animate, modifier, playStationColors = false)
        BackgroundStyle.FloatingSymbolsColorful -> FloatingSymbolsBackground(animate, modifier, playStationColors = true)
        else -> Unit
    }
}

/**
 * Crossfades between background images with AnimatedContent. Each uri and retry nonce gets a fresh
 * SubcomposeAsyncImage, decoded at screen size and cropped to fill. The per-slot content reports
 * luminance and coverage, freezes animated drawables, and drives the retry state. A dim and
 * vignette overlay is drawn over whichever slots are showing.
 */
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
    // Shared by every crossfade slot, so slot content can reach the last painter. It is cleared
    // whenever a null uri is shown.
    val lastPainter = remember { mutableStateOf<AsyncImagePainter?>(null) }
    // Reset whenever the URI changes.
    val retryAttempt = remember(uri) { mutableIntStateOf(0) }
    // Bumping this gives a new key() below, which throws away the failed image composable and
    // starts a new load of the same uri.
    val retryNonce = remember(uri) { mutableIntStateOf(0) }

    val context = LocalContext.current
    // Compute decode size from screen dimensions to avoid decoding full-resolution
    // bitmaps only to heavily blur them.
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // Size in pixels, each side at least 1. Example: 411 × 891 dp at density 2.625 gives 1079 ×
    // 2339 px.
    val backgroundDecodeSize = remember(configuration.screenWidthDp, configuration.screenHeightDp, density) {
        Size(
            with(density) { configuration.screenWidthDp.dp.roundToPx() }.coerceAtLeast(1),
            with(density) { configuration.screenHeightDp.dp.roundToPx() }.coerceAtLeast(1),
        )
    }

    // Remembered per duration. At 150 ms the new image fades in over 0 to 150 ms while the old one
    // fades out from 75 to 225 ms. SizeTransform with clip = false keeps content from being
    // clipped during size changes.
    val contentTransition: AnimatedContentTransitionScope<String?>.() -> ContentTransform =
        remember(fadeDurationMillis) {
            {
                fadeIn(tween(durationMillis = fadeDurationMillis)) togetherWith
                    fadeOut(tween(durationMillis = fadeDurationMillis, delayMillis = fadeDurationMillis / 2)) using
                    SizeTransform(clip = false)
            }
        }

    Box(modifier = modifier.fillMaxSize()) {
        // Keyed on the uri, so during a change the old and new slots are both composed until the
        // transition ends.
        AnimatedContent(
            targetState = uri,
            transitionSpec = contentTransition,
            label = "platform_background_crossfade",
        ) { currentUri ->
            if (currentUri != null) {
                // key() on content URI + retry nonce ensures a new SubcomposeAsyncImage
                // is created, resetting Coil's internal state per slot.
                key(currentUri, retryNonce.intValue) {
                    // Rebuilt only when the uri, decode size or still-frame position changes. Blur
                    // is a modifier, so changing it does not reload the image.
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

                    // Crop fills the whole slot and cuts off overflow on the long side.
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

/**
 * Returns null for drawables that are not bitmaps, and when a software copy cannot be made. The
 * sampling runs on the Default dispatcher, off the main thread.
 */
internal suspend fun backgroundDrawableLuminance(drawable: Drawable): Float? {
    val bitmap = (drawable as? BitmapDrawable)?.bitmap ?: return null
    return withContext(Dispatchers.Default) {
        // Hardware bitmaps can't be read pixel by pixel, so sample a software copy instead.
        val readableBitmap =
            if (bitmap.config == Bitmap.Config.HARDWARE) {
                // copy may return null; that case is handled just below.
                bitmap.copy(Bitmap.Config.ARGB_8888, false)
            } else {
                bitmap
            }
        if (readableBitmap == null) return@withContext null
        val luminance = readableBitmap.averageLuminance()
        // Only the temporary copy is recycled. The drawable's own bitmap may still be on screen.
        if (readableBitmap !== bitmap) readableBitmap.recycle()
        luminance
    }
}

/**
 * Runs once per painter state. Success reports whether the drawable is opaque and Error reports
 * false. Loading and Empty report nothing, so the caller keeps its last value.
 */
@Composable
internal fun ReportOpaqueCoverageEffect(
    state: AsyncImagePainter.State,
    onOpaqueCoverageChanged: ((Boolean) -> Unit)?,
) {
    LaunchedEffect(state) {
        when (state) {
            is AsyncImagePainter.State.Success -> {
                onOpaqueCoverageChanged?.invoke(presentsOpaqueImage(state.result.drawable))
            }
            is AsyncImagePainter.State.Error -> onOpaqueCoverageChanged?.invoke(false)
            else -> Unit
        }
    }
}

// Pauses or resumes an animated drawable through the Drawable's generic
// Animatable hook rather than per image type, so this works with whichever
// decoder produced the drawable.
@Composable
internal fun FreezeAnimatableEffect(state: AsyncImagePainter.State, freeze: Boolean) {
    // Null unless the load succeeded with a drawable that implements
    // android.graphics.drawable.Animatable. Static images are left untouched.
    val animatable = (state as? AsyncImagePainter.State.Success)?.result?.drawable as? android.graphics.drawable.Animatable
    // Re-runs when the drawable or the freeze flag changes. The isRunning checks keep start and
    // stop from being called twice.
    LaunchedEffect(animatable, freeze) {
        if (animatable == null) return@LaunchedEffect
        if (freeze) {
            if (animatable.isRunning) animatable.stop()
        } else if (!animatable.isRunning) {
            animatable.start()
        }
    }
}

/**
 * Decodes to the screen size with Scale.FILL, so the decoded bitmap covers the screen on both axes
 * rather than fitting inside it.
 */
private fun buildBackgroundImageRequest(
    context: Context,
    uri: String,
    decodeSize: Size,
    videoStillFramePercent: Double?,
): ImageRequest {
    val requestBuilder =
        ImageRequest.Builder(context)
            .data(uri)
            .size(decodeSize)
            .scale(Scale.FILL)
    // Only set when a position is given; plain images use the request unchanged.
    if (videoStillFramePercent != null) {
        requestBuilder.videoStillFrame(videoStillFramePercent)
    }
    return requestBuilder.build()
}

@Composable
fun BackgroundDimAndVignetteOverlay(dimAlpha: Float, vignetteAlpha: Float) {
    // Both at zero means there is nothing to draw, so no layer is composed.
    if (dimAlpha <= 0f && vignetteAlpha <= 0f) return
    Box(
        modifier =
            Modifier
                .fillMaxSize()
                .drawWithCache {
                    // drawWithCache rebuilds the gradient only when the size or captured values
                    // change, not on every draw.
                    val halfWidth = size.width / 2f
                    val halfHeight = size.height / 2f
                    // Half the diagonal, so the gradient's last stop reaches the corners. Example:
                    // 1080 × 1920 gives sqrt(540² + 960²) ≈ 1101 px.
                    val radius = sqrt((halfWidth * halfWidth) + (halfHeight * halfHeight))
                    val vignetteGradient =
                        if (vignetteAlpha > 0f) {
                            // Four evenly spaced stops from clear at the centre to full
                            // vignetteAlpha at the corners. At 0.4 they are 0, 0.12, 0.28 and 0.4.
                            Brush.radialGradient(
                                colors =
                                    listOf(
                                        Color.Transparent,
                                        Color.Black.copy(alpha = vignetteAlpha * 0.3f),
                                        Color.Black.copy(alpha = vignetteAlpha * 0.7f),
                                        Color.Black.copy(alpha = vignetteAlpha),
                                    ),
                                center = Offset(halfWidth, halfHeight),
                                radius = radius,
                            )
                        } else {
                            null
                        }
                    // The flat dim is drawn first and the vignette over it, so their darkness adds
                    // up towards the edges.
                    onDrawBehind {
                        if (dimAlpha > 0f) drawRect(color = Color.Black.copy(alpha = dimAlpha))
                        if (vignetteGradient != null) drawRect(brush = vignetteGradient)
                    }
                },
    )
}

/**
 * Vagues : 3 sinusoïdes superposées animées par [timeState], alpha réduit.
 */
@Composable
fun WavesBackground(
    timeState: State<Float>,
    modifier: Modifier = Modifier
) {
    // Both colours come from the theme at 10 % alpha. The third wave uses color1 at 5 %.
    val color1 = MaterialTheme.colorScheme.primary.copy(alpha = 0.10f)
    val color2 = MaterialTheme.colorScheme.secondary.copy(alpha = 0.10f)
    // One path is shared by all three waves and by every frame. drawWave resets it before each
    // use.
    val path   = remember { androidx.compose.ui.graphics.Path() }
    val density = LocalDensity.current

    Canvas(modifier = modifier.fillMaxSize()) {
        // The time is read inside the draw lambda, so a new time value triggers a redraw without
        // recomposing.
        val time   = timeState.value
        val w      = size.width
        val h      = size.height
        val base   = h * 0.6f  // ligne médiane, 60% de la hauteur
        // Amplitude proportionnelle à une référence de 1080 px.
        val scale  = min(w, h) / 1080f
        // Scaled against a 1080 px reference. A 1080 × 1920 canvas gives scale 1 and a 30 dp
        // amplitude; a 540 px short side halves it.
        val amp    = 30.dp.toPx() * scale
        val freq1  = 0.004f
        val freq2  = 0.006f

        // This wave's centre line bobs by ±30 dp × scale about 60 % of the height, with a period
        // of about 21 s (2π / 0.3). Its phase moves 0.15 rad/s.
        drawWave(path, color1, w, h, base + sin(time * 0.3f) * 30.dp.toPx() * scale, amp, freq1, time * 0.15f)
        // The second wave sits 20 dp lower, bobs half a cycle out of step, and its phase runs in
        // the opposite direction at 0.12 rad/s.
        drawWave(path, color2, w, h, base + 20.dp.toPx() * scale + sin((time * 0.4f) + Math.PI.toFloat()) * 25.dp.toPx() * scale, amp * 0.7f, freq2, -(time * 0.12f) + Math.PI.toFloat())
        // The third wave sits 10 dp higher with a longer wavelength (frequency 0.003) and moves
        // slowest.
        drawWave(path, color1.copy(alpha = 0.05f), w, h, base - 10.dp.toPx() * scale + sin((time * 0.25f) + Math.PI.toFloat() * 0.5f) * 20.dp.toPx() * scale, amp * 1.0f, 0.003f, time * 0.08f)
    }
}

private fun DrawScope.drawWave(
    path: Path,
    color: Color,
    width: Float,
    height: Float,
    yCenter: Float,
    amp: Float,
    freq: Float,
    phase: Float
) {
    // Reset is needed because the same path object holds the previous wave's outline.
    path.reset()
    // The shape starts on the curve at x = 0. The samples then follow the sine, and the last two
    // lines drop to the bottom corners to fill below the curve.
    path.moveTo(0f, yCenter + amp * sin(phase))
    waveSampleXs(width, WAVE_SAMPLE_STEP_PX).forEach { x ->
        val y = yCenter + amp * sin(x * freq + phase)
        path.lineTo(x, y)
    }
    path.lineTo(width, height)
    path.lineTo(0f, height)
    path.close()
    drawPath(path, color)
}

/**
 * Sampling x-positions pour la courbe sinusoïdale. Espacement constant [step],
 * dernier point clampé à [width].
 */
internal fun waveSampleXs(width: Float, step: Float): FloatArray {
    // Example: width 50 and step 20 give 0, 20, 40, 50. Width 40 gives 0, 20, 40, where the last
    // entry is set to the width itself. Width 10 gives 0, 10. Any width of 0 or less gives just 0.
    require(step > 0f) { "step must be > 0, was $step" }
    if (width <= 0f) return floatArrayOf(0f)
    val gap = (width / step).toInt()
    val withoutTail = gap + 1
    // False when the regular samples stop short of the width, which adds one extra slot for the
    // clamped end point.
    val exactCover = (gap * step) >= width
    val totalSize = if (exactCover) withoutTail else withoutTail + 1
    val xs = FloatArray(totalSize)
    for (i in 0 until withoutTail) xs[i] = i * step
    xs[totalSize - 1] = width
    return xs
}

/**
 * Particules : réutilise [FloatingCoversBackground] avec la liste fournie,
 * vide par défaut.
 */
@Composable
fun ParticlesBackground(
    visible: Boolean,
    modifier: Modifier = Modifier,
    list: List<FloatingCoverSource> = emptyList()
) {
    // Cards are always shown; visible only controls whether they move.
    FloatingCoversBackground(list, visible, true, modifier)
}

// The floating cover background keeps a pool of cover cards, fades their layer in and out,
// advances their positions each frame, and lays the cards out in a box.
private const val FloatingCoverTargetCardCount = 10

/**
 * A single frame adds at most 0.08 s to the physics accumulator, so a long pause does not release
 * a burst of steps.
 */
private const val FloatingCoverMaxTimeStep = 0.08f

/**
 * Also caps the banked time at 4 steps, about 0.067 s at 60 steps per second.
 */
private const val FloatingCoverMaxCatchUpSteps = 4

/**
 * The layer fades in over 400 ms once every card has loaded, and fades out over 400 ms before the
 * cards are rebuilt.
 */
private const val FloatingCoverFadeInDurationMillis = 400

private const val FloatingCoverFadeOutDurationMillis = 400

/**
 * Shows up to 10 cover cards drifting down over a dot grid. Sources are cleaned up and sorted into
 * pendingSources. When pendingSources differs from activeSources, the layer fades out, a new
 * generation of cards is built, and the layer fades back in once every card reports its image
 * loaded. A separate effect moves the cards in fixed steps while visible, and the layout turns
 * their normalized positions into pixels.
 */
@Composable
fun FloatingCoversBackground(
    coverSources: List<FloatingCoverSource>,
    isVisible: Boolean,
    showCards: Boolean = true,
    modifier: Modifier = Modifier,
) {
    // Drops entries with a blank id or uri, keeps the first of each id, sorts by id and keeps 10.
    // Example: ids "b", "a", "a", "" give "a", "b". Sorting means a reordered list compares equal
    // and does not trigger a rebuild.
    val resolvedSources = remember(coverSources) {
        coverSources
            .filter { it.id.isNotBlank() && it.coverUri.isNotBlank() }
            .distinctBy { it.id }
            .sortedBy { it.id }
            .take(FloatingCoverTargetCardCount)
    }
    // Seeded from the wall clock once per composition, so each showing lays the cards out
    // differently.
    val random = remember { Random(System.currentTimeMillis().toInt()) }
    val haltonCursor = remember { HaltonCursor(1) }
    // Load states are keyed by card instance id and cleared on every rebuild. Aspect ratios are
    // keyed by source id and kept, so a returning cover is sized correctly at once.
    val cardLoadStates = remember { mutableStateMapOf<Long, Boolean>() }
    val aspectRatioBySourceId = remember { mutableStateMapOf<String, Float>() }
    val layerAlpha = remember { Animatable(0f) }
    // Each rebuild gets the next generation, and ids are generation × 1000 + index. Example:
    // generation 2, index 3 gives 2003. With at most 10 cards, ids never repeat across
    // generations.
    var cardGeneration by remember { mutableStateOf(0L) }
    // Starts from the first resolved list while activeSources is empty, so the first run of the
    // rebuild effect always builds cards.
    var pendingSources by remember { mutableStateOf(resolvedSources) }
    var activeSources by remember { mutableStateOf(emptyList<FloatingCoverSource>()) }
    var cards by remember { mutableStateOf(emptyList<FloatingCoverCard>()) }

    LaunchedEffect(resolvedSources) {
        pendingSources = resolvedSources
    }

    LaunchedEffect(showCards) {
        if (!showCards) {
            // Hides at once rather than fading, so turning the cards off never shows a half-faded
            // layer.
            layerAlpha.snapTo(0f)
        }
    }

    // Restarts whenever the pending sources or showCards change. A restart cancels any fade or
    // wait in progress, leaving the alpha wherever it stopped.
    LaunchedEffect(pendingSources, showCards) {
        if (!showCards) {
            return@LaunchedEffect
        }
        // Same sources: this path covers showCards turning back on, and only waits for the loads
        // before fading in again.
        if (pendingSources == activeSources) {
            if (activeSources.isEmpty()) {
                return@LaunchedEffect
            }
            // Wait until every card reports its image as loaded.
            snapshotFlow {
                // Respawned cards set their state back to false, so this stays false until their
                // new covers finish loading.
                cards.isNotEmpty() && cards.all { cardLoadStates[it.instanceId] == true }
            }.filter { it }.first()
            if (layerAlpha.value < 1f) {
                layerAlpha.animateTo(1f, tween(FloatingCoverFadeInDurationMillis))
            }
            return@LaunchedEffect
        }

        // The sources changed: hide the layer, then rebuild the cards for the new sources.
        if (layerAlpha.value > 0f) {
            // The old cards fade out first, and are replaced only after that.
            layerAlpha.animateTo(0f, tween(FloatingCoverFadeOutDurationMillis))
        } else {
            layerAlpha.snapTo(0f)
        }
        // These writes happen without suspending, so the next composition sees the new cards with
        // every load state already set to false.
        cardGeneration += 1L
        activeSources = pendingSources
        cards = createInitialFloatingCoverCards(activeSources, cardGeneration, random, haltonCursor)
        cardLoadStates.clear()
        cards.forEach { card ->
            cardLoadStates[card.instanceId] = false
        }
        // With no sources the layer stays at alpha 0 and only the dot grid shows.
        if (activeSources.isEmpty()) {
            return@LaunchedEffect
        }
        // Waits for the first moment all new cards are loaded or have failed, since failures also
        // report true.
        snapshotFlow {
            cards.isNotEmpty() && cards.all { cardLoadStates[it.instanceId] == true }
        }.filter { it }.first()
        layerAlpha.animateTo(1f, tween(FloatingCoverFadeInDurationMillis))
    }

    // Runs only while visible, showing cards and holding sources. The cards are read at launch,
    // and are rebuilt only together with activeSources, which restarts this effect.
    LaunchedEffect(isVisible, showCards, activeSources) {
        if (!isVisible || !showCards || activeSources.isEmpty() || cards.isEmpty()) {
            return@LaunchedEffect
        }
        // Fixed-step simulation at 60 steps per second, with a bounded catch-up.
        val step = FLOATING_COVER_PHYSICS_STEP_SECONDS
        // Four steps of 1/60 s, about 0.067 s, is the most time the simulation will try to catch
        // up.
        val maxAccumulated = FloatingCoverMaxCatchUpSteps * step
        var lastFrameNanos = System.nanoTime()
        var accumulator = 0f
        while (isActive) {
            AnimatedInvalidateCoalescer.shared.awaitTick()
            val now = System.nanoTime()
            // Example: a 40 ms frame banks 0.04 s, runs 2 steps and keeps about 0.0067 s. A 500 ms
            // stall is cut to 0.08, then to about 0.067, and runs 4 steps; the rest is dropped.
            accumulator = (
                accumulator + ((now - lastFrameNanos) / 1_000_000_000f).coerceAtMost(FloatingCoverMaxTimeStep)
                ).coerceAtMost(maxAccumulated)
            while (accumulator >= step) {
                // A respawned card has a new cover, so its load state goes back to false until
                // that cover loads.
                cards = advanceFloatingCoverCards(cards, activeSources, step, random, haltonCursor) { card ->
                    cardLoadStates[card.instanceId] = false
                }
                accumulator -= step
            }
            // Updated after stepping, so the next frame measures only the time since this tick.
            lastFrameNanos = now
        }
    }

    // BoxWithConstraints supplies the pixel size used to turn normalized card positions into
    // translations.
    BoxWithConstraints(
        modifier = modifier.fillMaxSize(),
    ) {
        val density = LocalDensity.current
        val widthPx = with(density) { maxWidth.toPx() }
        val heightPx = with(density) { maxHeight.toPx() }

        // The grid is drawn even when there are no cards.
        FloatingCoverDotGrid(Modifier.fillMaxSize())

        // The layer stays composed while it still has visible alpha, so it can finish fading.
        if (cards.isNotEmpty() && (showCards || layerAlpha.value > 0.001f)) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer {
                        alpha = layerAlpha.value
                        // Offscreen compositing while the layer is translucent fades the
                        // overlapping cards as one image, instead of applying the alpha to each
                        // card on its own.
                        compositingStrategy = if (layerAlpha.value < 0.999f) {
                            CompositingStrategy.Offscreen
                        } else {
                            CompositingStrategy.Auto
                        }
                    },
            ) {
                cards.forEach { card ->
                    key(card.instanceId) {
                        // Uses the 2:3 fallback until the cover's loaded image reports its own
                        // ratio.
                        val aspectRatio = aspectRatioBySourceId[card.source.id] ?: FLOATING_COVER_FALLBACK_ASPECT_RATIO
                        FloatingCoverCardImage(
                            card,
                            widthPx,
                            heightPx,
                            aspectRatio,
                            { loaded -> cardLoadStates[card.instanceId] = loaded },
                            { ratio -> aspectRatioBySourceId[card.source.id] = ratio },
                        )
                    }
                }
            }
        }
    }
}

private const val COVER_CANDIDATE_INITIAL_SAMPLES = 14
private const val COVER_CANDIDATE_RESPAWN_SAMPLES = 14

/**
 * Dots start at 0 and keep going one spacing past each edge, so the grid has no gap on the right
 * or bottom. Example: 32 dp at density 2.75 places dots every 88 px.
 */
@Composable
private fun FloatingCoverDotGrid(
    modifier: Modifier = Modifier,
) {
    // Black dots on light themes, white dots on dark ones, both at 16 % alpha.
    val dotColor = if (MaterialTheme.colorScheme.background.luminance() > FLOATING_COVER_LIGHT_BG_LUMINANCE_THRESHOLD) {
        Color.Black.copy(alpha = FLOATING_COVER_DOT_ALPHA)
    } else {
        Color.White.copy(alpha = FLOATING_COVER_DOT_ALPHA)
    }
    val density = LocalDensity.current
    val dotSpacingPx = with(density) { FLOATING_COVER_DOT_SPACING_DP.dp.toPx() }
    val dotRadiusPx = with(density) { FLOATING_COVER_DOT_RADIUS_DP.dp.toPx() }
    Canvas(modifier = modifier.fillMaxSize()) {
        var y = 0f
        while (y <= size.height + dotSpacingPx) {
            var x = 0f
            while (x <= size.width + dotSpacingPx) {
                drawCircle(
                    color = dotColor,
                    radius = dotRadiusPx,
                    center = Offset(x, y),
                )
                x += dotSpacingPx
            }
            y += dotSpacingPx
        }
    }
}

/**
 * Sizes and places one card from its depth and aspect ratio, where the parameter named scale
 * carries the ratio. Example: depth 0.6 normalizes to 0.5, giving zoom 0.775, alpha 0.36 and
 * height 139.5 dp. A 2:3 ratio then gives 93 dp width, inside the 72 to 240 dp bounds. Load
 * results go back through the two callbacks.
 */
@Composable
private fun FloatingCoverCardImage(
    card: FloatingCoverCard,
    areaWidth: Float,
    areaHeight: Float,
    scale: Float,
    onLoadingChange: (Boolean) -> Unit,
    onAspectRatio: (Float) -> Unit,
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    val depth = normalizeDepth(card.depth)
    val zoom = lerp(FLOATING_COVER_MIN_SCALE, FLOATING_COVER_MAX_SCALE, depth)
    val cardAlpha = lerp(FLOATING_COVER_MIN_ALPHA, FLOATING_COVER_MAX_ALPHA, depth)
    val baseHeightDp = FLOATING_COVER_BASE_HEIGHT_DP * zoom
    val widthDp = (baseHeightDp * scale.coerceIn(FLOATING_COVER_MIN_ASPECT_RATIO, FLOATING_COVER_MAX_ASPECT_RATIO)).coerceIn(FLOATING_COVER_MIN_WIDTH_DP, FLOATING_COVER_MAX_WIDTH_DP)
    val imageWidth = widthDp.dp
    val imageHeight = baseHeightDp.dp
    val imageWidthPx = with(density) { imageWidth.toPx() }
    val imageHeightPx = with(density) { imageHeight.toPx() }
    // Every card sits at the top-left of the shared Box. Moving it by its normalized position
    // minus half its size puts its centre at that position.
    val x = card.x * areaWidth - (imageWidthPx / 2f)
    val y = card.y * areaHeight - (imageHeightPx / 2f)
    // Rebuilt only when the cover uri changes, as happens when a respawned card gets a new source.
    // The memory and disk caches are on, so repeated covers do not download again.
    val imageRequest = remember(card.source.coverUri) {
        ImageRequest.Builder(context)
            .data(card.source.coverUri)
            .memoryCachePolicy(CachePolicy.ENABLED)
            .diskCachePolicy(CachePolicy.ENABLED)
            .build()
    }

    // Loading reports false. Success reports true plus the measured ratio. Errors also report
    // true, so a failed cover cannot block the fade-in. zIndex uses depth, so deeper-valued cards
    // draw above the others.
    AsyncImage(
        model = imageRequest,
        contentDescription = null,
        contentScale = ContentScale.Crop,
        onLoading = { onLoadingChange(false) },
        onSuccess = { state ->
            onLoadingChange(true)
            val drawable = state.result.drawable
            val intrinsicWidth = drawable.intrinsicWidth
            val intrinsicHeight = drawable.intrinsicHeight
            if (intrinsicWidth > 0 && intrinsicHeight > 0) {
                // Example: a 600 × 900 cover gives 0.667. A 1920 × 1080 image gives 1.78, clamped
                // to 1.6. A drawable without a known intrinsic size reports nothing.
                val ratio = (intrinsicWidth.toFloat() / intrinsicHeight.toFloat())
                onAspectRatio(ratio.coerceIn(FLOATING_COVER_MIN_ASPECT_RATIO, FLOATING_COVER_MAX_ASPECT_RATIO))
            }
        },
        onError = { onLoadingChange(true) },
        modifier = Modifier
            .zIndex(card.depth)
            .size(imageWidth, imageHeight)
            .graphicsLayer {
                translationX = x
                translationY = y
                rotationZ = card.rotationDegrees
                alpha = cardAlpha
            }
            .clip(RoundedCornerShape(HomeLayoutDefaults.cardCornerRadius))
            .blur(FLOATING_COVER_CARD_BLUR_RADIUS_DP.dp),
    )
}

/**
 * Places cards one at a time. Each new card is chosen against every card placed before it, so the
 * first layout spreads out across the whole area.
 */
private fun createInitialFloatingCoverCards(
    sourceCovers: List<FloatingCoverSource>,
    startOffset: Long,
    random: Random,
    haltonCursor: HaltonCursor,
): List<FloatingCoverCard> {
    if (sourceCovers.isEmpty()) return emptyList()
    val spawnedPositions = mutableListOf<Offset>()
    return sourceCovers.mapIndexed { index, source ->
        val startPosition = selectBestSpawnPosition(
            spawnedPositions = spawnedPositions,
            yRange = FLOATING_COVER_INITIAL_Y_RANGE,
            candidateCount = COVER_CANDIDATE_INITIAL_SAMPLES,
            haltonCursor = haltonCursor,
        )
        // Added before the next card is chosen, so later cards avoid this one.
        spawnedPositions += startPosition
        createFloatingCoverCard(
            instanceId = (startOffset * 1000L) + index,
            source = source,
            startPosition = startPosition,
            random = random,
        )
    }
}

/**
 * Returns a new list. Each card moves by speed and drift over deltaSeconds, and a card leaving the
 * area is replaced at the same index. Replacements keep their instance id, so Compose reuses the
 * card's composable. The list is updated in place while iterating, so later cards are placed
 * against positions already updated this step.
 */
private fun advanceFloatingCoverCards(
    currentCards: List<FloatingCoverCard>,
    availableSources: List<FloatingCoverSource>,
    deltaSeconds: Float,
    random: Random,
    haltonCursor: HaltonCursor,
    onCardRespawned: (FloatingCoverCard) -> Unit,
): List<FloatingCoverCard> {
    // Nothing to move, or nothing to respawn from, so the input list is returned unchanged.
    if (currentCards.isEmpty() || availableSources.isEmpty()) return currentCards
    val updated = currentCards.toMutableList()
    for (index in updated.indices) {
        val card = updated[index]
        val nextY = card.y + card.speed * deltaSeconds
        val nextX = card.x + card.xDrift * deltaSeconds
        // Checked against the next position, so a card is replaced on the step that would take it
        // past a bound. It is never drawn beyond one.
        val offscreen = nextY > FLOATING_COVER_OFFSCREEN_BOTTOM_Y || nextX < FLOATING_COVER_OFFSCREEN_LEFT_X || nextX > FLOATING_COVER_OFFSCREEN_RIGHT_X
        if (offscreen) {
            // The card itself is left out, so its old position does not push the new spawn point
            // away.
            val others = updated.filterIndexed { otherIndex, _ -> otherIndex != index }
            val startPosition = selectBestSpawnPosition(
                spawnedPositions = others.map { Offset(it.x, it.y) },
                yRange = FLOATING_COVER_RESPAWN_Y_RANGE,
                candidateCount = COVER_CANDIDATE_RESPAWN_SAMPLES,
                haltonCursor = haltonCursor,
            )
            // Picks a random source, which may repeat one already on screen, at a spread-out point
            // above the top edge. It gets a fresh depth, speed, drift and rotation.
            val respawned = createFloatingCoverCard(
                instanceId = card.instanceId,
                source = availableSources[random.nextInt(availableSources.size)],
                startPosition = startPosition,
                random = random,
            )
            updated[index] = respawned
            onCardRespawned(respawned)
        } else {
            updated[index] = card.copy(x = nextX, y = nextY)
        }
    }
    return updated
}

private fun createFloatingCoverCard(
    instanceId: Long,
    source: FloatingCoverSource,
    startPosition: Offset,
    random: Random,
): FloatingCoverCard {
    // Speed follows depth, so cards drawn larger and brighter also fall faster. Depth 1.0 gives
    // 0.0065 and depth 0.2 gives 0.0018 per second.
    val depth = random.nextFloat(FLOATING_COVER_MIN_DEPTH, FLOATING_COVER_MAX_DEPTH)
    return FloatingCoverCard(
        instanceId = instanceId,
        source = source,
        x = startPosition.x,
        y = startPosition.y,
        depth = depth,
        speed = lerp(FLOATING_COVER_MIN_SPEED, FLOATING_COVER_MAX_SPEED, normalizeDepth(depth)),
        xDrift = random.nextFloat(-FLOATING_COVER_MAX_X_DRIFT, FLOATING_COVER_MAX_X_DRIFT),
        rotationDegrees = random.nextFloat(-FLOATING_COVER_MAX_ROTATION_DEGREES, FLOATING_COVER_MAX_ROTATION_DEGREES),
    )
}

// Draws candidates from the Halton cursor and keeps the one farthest from the existing positions.
private fun selectBestSpawnPosition(
    spawnedPositions: List<Offset>,
    yRange: ClosedFloatingPointRange<Float>,
    haltonCursor: HaltonCursor,
    candidateCount: Int,
): Offset {
    // The first candidate is the baseline. When no positions exist the distance is
    // Float.MAX_VALUE, so this first candidate is kept.
    var bestCandidate = haltonCursor.nextPosition(yRange)
    var bestMinDistanceSquared = minDistanceSquared(
        p = bestCandidate,
        others = spawnedPositions,
    )
    // A count of 1 or less draws only the baseline candidate.
    repeat((candidateCount - 1).coerceAtLeast(0)) {
        val candidate = haltonCursor.nextPosition(yRange)
        val minDistanceSquared = minDistanceSquared(
            p = candidate,
            others = spawnedPositions,
        )
        // A strict comparison, so on a tie the earlier candidate wins.
        if (minDistanceSquared > bestMinDistanceSquared) {
            bestCandidate = candidate
            bestMinDistanceSquared = minDistanceSquared
        }
    }
    return bestCandidate
}

/**
 * Squared distances order the same way as real ones, so no square root is needed. An empty list
 * gives Float.MAX_VALUE.
 */
private fun minDistanceSquared(p: Offset, others: List<Offset>): Float {
    if (others.isEmpty()) return Float.MAX_VALUE
    var min = (p.x - others[0].x) * (p.x - others[0].x) + (p.y - others[0].y) * (p.y - others[0].y)
    for (i in 1 until others.size) {
        val next = (p.x - others[i].x) * (p.x - others[i].x) + (p.y - others[i].y) * (p.y - others[i].y)
        min = minOf(min, next)
    }
    return min
}

// Helper for normalizing depth
private fun normalizeDepth(depth: Float): Float {
    // Example: 0.2 maps to 0, 0.6 to 0.5 and 1.0 to 1. Values outside the depth range are clamped.
    return ((depth - FLOATING_COVER_MIN_DEPTH) / (FLOATING_COVER_MAX_DEPTH - FLOATING_COVER_MIN_DEPTH)).coerceIn(0f, 1f)
}

// Linear interpolation with the progress clamped to 0..1
private fun lerp(start: Float, end: Float, progress: Float): Float {
    // Example: lerp(0.55, 1.0, 0.5) is 0.775. A progress of 1.7 acts as 1.
    return start + (end - start) * progress.coerceIn(0f, 1f)
}

/**
 * Reverses the base-b digits of i after the radix point. Example: i = 6 in base 2 is 110, giving
 * 0.011 or 0.375. i = 5 in base 3 gives 2/3 + 1/9 ≈ 0.778. i of 0 or less gives 0. base must be at
 * least 2, since base 1 never ends the loop.
 */
internal fun halton(i: Int, base: Int): Float {
    var result = 0f
    var f = 1f / base
    var j = i
    while (j > 0) {
        result += f * (j % base)
        j /= base
        f /= base
    }
    return result
}

// Random float in [min, max)
private fun Random.nextFloat(min: Float, max: Float): Float {
    // Example: min -24, max 24 and nextFloat 0.75 give 12.
    return min + nextFloat() * (max - min)
}

/**
 * Keeps 40 outline symbols drifting down. The list is a plain MutableList, not state, so moving
 * symbols does not redraw anything by itself. Each tick updates the list and writes frameState,
 * and the Canvas reads frameState to redraw. Symbol positions are normalized to the canvas size.
 */
@Composable
fun FloatingSymbolsBackground(
    isVisible: Boolean,
    modifier: Modifier = Modifier,
    playStationColors: Boolean = false
) {
    // Read during composition, because MaterialTheme cannot be read inside the Canvas draw lambda.
    val onSurfaceColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.15f) // ✅ Captured here
    val density = LocalDensity.current

    val spawner = remember { GridSpawner(6, 6, 0.65f) }

    val trianglePath = remember { Path() } // Reusable path object

    // The remembered list outlives recomposition and is mutated directly by updateSymbols.
    val symbols = remember {
        mutableListOf<FloatingSymbol>()
    }

    var frameState by remember { mutableStateOf(0L) }

    // Runs only while visible, and is cancelled when isVisible changes or the composable leaves.
    // Each update uses the real time since the last tick.
    LaunchedEffect(isVisible) {
        if (!isVisible) return@LaunchedEffect
        var lastFrame = System.nanoTime()
        while (true) {
            AnimatedInvalidateCoalescer.shared.awaitTick()
            val currentTime = System.nanoTime()
            val deltaTime = (currentTime - lastFrame) / 1_000_000_000f
            updateSymbols(symbols, deltaTime, spawner)
            // Writing the tick time is what invalidates the Canvas below.
            frameState = currentTime
            lastFrame = currentTime
        }
    }

    LaunchedEffect(Unit) {
        // Fills the list only when empty, spread over the whole visible area. Later symbols come
        // in from above.
        if (symbols.isEmpty()) {
            repeat(40) {
                val p = spawner.nextPosition(0f..1f)
                symbols.add(createRandomSymbol(p.x, p.y))
            }
        }
    }

    Canvas(modifier = modifier.fillMaxSize()) {
        // Reading frameState registers it with the draw lambda, so every write redraws the canvas.
        frameState // Read state so the canvas redraws each frame
        val w = size.width
        val h = size.height
        // Symbol sizes are scaled against a 1080 px short side, like the waves.
        val scaleMultiplier = min(w, h) / 1080f

        symbols.forEach { symbol ->
            val symbolSizePx = symbol.sizeBase * density.density * scaleMultiplier
            val cX = symbol.x * w
            val cY = symbol.y * h
            val rot = symbol.rotation
            val colorToUse = if (playStationColors) {
                getPlayStationColor(symbol.type)
            } else {
                onSurfaceColor
            }
            // The stroke is 10 % of the symbol's size, so larger symbols get thicker outlines.
            val strokeDPWidth = symbolSizePx * 0.1f
            val drawStyle = Stroke(width = strokeDPWidth)
            
            // --- Safe Transform Block ---
            val rotationOrigin = Offset(cX, cY)
            // Rotates around the symbol's centre, then translates so a shape drawn in a box from
            // (0,0) to (size, size) lands centred on that point. save and restore undo both
            // transforms for the next symbol.
            val transform = drawContext
            val originalSize = transform.size
            transform.canvas.save()
            try {
                // 1. Apply Rotation
                transform.transform.rotate(rot, rotationOrigin)

                // 2. Apply Translation (for top-left drawing convention)
                val translateX = cX - symbolSizePx / 2
                val translateY = cY - symbolSizePx / 2
                transform.transform.translate(left = translateX, top = translateY)

                // 3. Draw Symbol at Origin (0,0)
                try {
                    drawSymbol(symbol.type, colorToUse, symbolSizePx, drawStyle, trianglePath)
                } finally {
                    // 4. Reset Translation *after* drawing
                    transform.transform.translate(left = -translateX, top = -translateY)
                }
            } finally {
                transform.canvas.restore() // Restore rotation and other potential transformations
                // The draw size is restored along with the canvas state.
                transform.size = originalSize
            }
            // --- End Safe Transform Block ---
        }
    }
}

/**
 * Moves every symbol and wraps it horizontally. A symbol that falls below 1.15 is removed, and at
 * most one is added per call. Rotation is in degrees: rotationSpeed × 60 per second, at most ±0.12
 * degrees per second.
 */
private fun updateSymbols(
    symbols: MutableList<FloatingSymbol>,
    deltaTime: Float,
    spawner: GridSpawner
) {
    val iterator = symbols.iterator()
    while (iterator.hasNext()) {
        val symbol = iterator.next()
        symbol.y += symbol.speed * deltaTime
        symbol.x += symbol.horizontalDrift * deltaTime
        symbol.rotation += symbol.rotationSpeed * deltaTime * 60f

        // Example: x = -0.12 wraps to 1.08. The 1.2 span lets a symbol leave one side fully before
        // it appears on the other.
        if (symbol.x < -0.1f) symbol.x += 1.2f
        if (symbol.x > 1.1f) symbol.x -= 1.2f

        if (symbol.y > 1.15f) {
            iterator.remove()
        }
    }

    // Adds only one symbol per tick, so after several removals the count climbs back to 40 over
    // several ticks. New symbols start above the top edge.
    if (symbols.size < 40) {
        val p = spawner.nextPosition(-0.2f..-0.05f)
        symbols.add(createRandomSymbol(p.x, p.y))
    }
}

private fun createRandomSymbol(startX: Float, startY: Float): FloatingSymbol {
    // Ranges: size 10 to 30 before scaling, fall speed 0.001 to 0.005 and drift ±0.005 per second,
    // and a starting rotation of 0 to 360 degrees. x is clamped into 0..1.
    return FloatingSymbol(
        type = SymbolType.values().random(),
        x = startX.coerceIn(0f, 1f),
        y = startY,
        sizeBase = Random.nextFloat() * 20 + 10,  // Base size
        speed = Random.nextFloat() * (0.005f - 0.001f) + 0.001f, // Downward speed
        horizontalDrift = Random.nextFloat() * 0.01f - 0.005f, // Horizontal drift
        rotationSpeed = Random.nextFloat() * 0.004f - 0.002f, // Rotation speed
        rotation = Random.nextFloat() * 360f // Initial rotation
    )
}

/**
 * Every shape fills a size × size box whose top-left corner is at the current origin.
 */
private fun DrawScope.drawSymbol(type: SymbolType, color: Color, size: Float, stroke: Stroke, path: Path) {
    when (type) {
        SymbolType.Circle -> drawCircle(color, size / 2, Offset(size / 2, size / 2), style = stroke)
        SymbolType.Cross -> {
            drawLine(color, Offset(0f, 0f), Offset(size, size), strokeWidth = stroke.width)
            drawLine(color, Offset(size, 0f), Offset(0f, size), strokeWidth = stroke.width)
        }
        SymbolType.Square -> drawRect(color, size = androidx.compose.ui.geometry.Size(size, size), style = stroke)
        SymbolType.Triangle -> {
            path.reset()
            // The triangle is equilateral with height size × 0.866, shifted down by half the spare
            // height so it sits centred in the box.
            val height = size * 0.866f
            val yOffset = (size - height) / 2
            path.moveTo(size / 2, yOffset)
            path.lineTo(size, yOffset + height)
            path.lineTo(0f, yOffset + height)
            path.close()
            drawPath(path, color, style = stroke)
        }
    }
}

// ---------------- Overlay components ----------------

private fun getPlayStationColor(type: SymbolType): Color {
    // Fixed per-shape colours at 0.35 alpha, used instead of the theme colour when the colourful
    // variant is on.
    return when (type) {
        SymbolType.Cross -> Color(124, 178, 232).copy(alpha = 0.35f) // Light blue
        SymbolType.Circle -> Color(255, 102, 102).copy(alpha = 0.35f) // Red
        SymbolType.Square -> Color(255, 105, 248).copy(alpha = 0.35f) // Pink
        SymbolType.Triangle -> Color(64, 226, 160).copy(alpha = 0.35f) // Green
    }
}

/**
 * Shows the logo image at logoHeight. If it fails to load, or no image is given, the title is
 * shown as text instead. While the image is loading nothing is drawn.
 */
@Composable
fun GameLogoOverlay(
    imageModel: String?,
    fallbackTitle: String,
    modifier: Modifier = Modifier,
    logoHeight: Dp = 48.dp,
    style: TextStyle = MaterialTheme.typography.headlineSmall
) {
    if (imageModel != null) {
        SubcomposeAsyncImage(
            model = imageModel,
            contentDescription = fallbackTitle,
            contentScale = ContentScale.Fit,
            modifier = modifier.height(logoHeight)
        ) {
            val state = painter.state
            if (state is AsyncImagePainter.State.Success) {
                SubcomposeAsyncImageContent()
            } else if (state is AsyncImagePainter.State.Error) {
                // Fallback to text if logo fails to load
                Text(fallbackTitle, style = style, color = MaterialTheme.colorScheme.onSurface)
            }
        }
    } else {
        Text(fallbackTitle, style = style, color = MaterialTheme.colorScheme.onSurface, modifier = modifier)
    }
}

/**
 * True only while animations are visible and no overlay is showing.
 */
fun shouldAllowBaseVideoPlayback(
    animationsVisible: Boolean,
    overlayVisible: Boolean
): Boolean = animationsVisible && !overlayVisible

/**
 * Example: not paused, overlay visible, frame reported and settled gives true. If any of the last
 * three is false and the animations are not paused, it gives false.
 */
fun shouldFreezeBaseBackgroundAnimatable(
    pauseAnimations: Boolean,
    overlayVisible: Boolean,
    overlayPresentsOpaqueImage: Boolean,
    overlayTransitionSettled: Boolean
): Boolean = pauseAnimations ||
    (overlayVisible && overlayPresentsOpaqueImage && overlayTransitionSettled)

/**
 * The base image layer of [AnimatedBackground]: the platform or wallpaper image for the image
 * styles, the drawn animation for the others.
 */
@Composable
private fun BackgroundImage(
    style: BackgroundStyle,
    modifier: Modifier,
    backgroundUri: String?,
    fallbackUri: String?,
    enableAnimation: Boolean,
) {
    // Image styles use backgroundUri when it has text and fallbackUri otherwise. Blur, dim and
    // vignette are off here because the layers above supply them.
    when (style) {
        BackgroundStyle.PlatformBackground,
        BackgroundStyle.CustomWallpaper,
        BackgroundStyle.SystemWallpaper,
        -> PlatformImageBackground(
            uri = backgroundUri?.takeIf { it.isNotBlank() } ?: fallbackUri,
            modifier = modifier,
            blurRadius = 0.dp,
            dimAlpha = 0f,
            vignetteAlpha = 0f,
            freezeAnimatable = !enableAnimation,
        )
        else -> AnimatedCanvasContent(style = style, animate = enableAnimation, modifier = modifier)
    }
}

/** Blurs everything [content] draws by [radius] dp. */
@Composable
private fun BlurEffect(modifier: Modifier, radius: Float, content: @Composable () -> Unit) {
    // Blurs the whole container, so everything content draws is blurred together.
    Box(modifier = modifier.blur(radius.dp)) { content() }
}

/** Darkens from the bottom edge upward; [intensity] is the bottom's black alpha. */
@Composable
private fun GradientOverlay(modifier: Modifier, intensity: Float) {
    // Transparent at the top, reaching the clamped intensity at the bottom edge.
    Box(
        modifier = modifier.background(
            Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = intensity.coerceIn(0f, 1f)))),
        ),
    )
}

/** A flat dim of [darkAlpha] black with a touch ([accentAlpha]) of the theme's primary colour. */
@Composable
private fun ColorOverlay(modifier: Modifier, darkAlpha: Float, accentAlpha: Float) {
    // The black dim is drawn first and the primary tint over it; both alphas are clamped to 0..1.
    val accent = MaterialTheme.colorScheme.primary
    Box(
        modifier = modifier
            .background(Color.Black.copy(alpha = darkAlpha.coerceIn(0f, 1f)))
            .background(accent.copy(alpha = accentAlpha.coerceIn(0f, 1f))),
    )
}

/** The floating cover cards, held still while [pauseAnimations] is set. */
@Composable
private fun FloatingCoverArt(coverSources: List<FloatingCoverSource>, modifier: Modifier, pauseAnimations: Boolean) {
    // showCards keeps its default of true, so pausing stops the motion but keeps the cards on
    // screen.
    FloatingCoversBackground(coverSources, isVisible = !pauseAnimations, modifier = modifier)
}

/**
 * The selected game's fanart, screenshot or video over the base layers. [onFrameRendered] fires
 * once the media has drawn, [onDimChanged] reports the dim applied to it.
 */
@Composable
private fun GameMediaOverlayLayer(
    gameMediaUri: String?,
    type: BackgroundMediaType?,
    pauseAnimations: Boolean,
    blurRadius: Float,
    dimAlpha: Float,
    isLoading: () -> Boolean,
    onDimChanged: ((Float) -> Unit)?,
    onFrameRendered: () -> Unit,
    modifier: Modifier,
) {
    // A null uri composes nothing, not even the dim callback.
    val uri = gameMediaUri ?: return
    // Reports the dim again whenever it or the callback changes.
    LaunchedEffect(dimAlpha, onDimChanged) { onDimChanged?.invoke(dimAlpha) }
    // Playable videos get a still frame underneath and the looping video on top. Any coverage
    // report from the still, including the false sent on an error, counts as a rendered frame.
    if (type == BackgroundMediaType.Video && !VideoBackgroundPlaybackFailures.isKnownBad(uri)) {
        PlatformImageBackground(
            uri = uri,
            modifier = modifier,
            blurRadius = blurRadius.dp,
            dimAlpha = dimAlpha,
            videoStillFramePercent = 0.0,
            freezeAnimatable = pauseAnimations,
            onOpaqueCoverageChanged = { onFrameRendered() },
        )
        // Playback stops while animations are paused or while the caller reports the overlay as
        // loading.
        LoopingVideoBackground(
            videoUri = uri,
            playbackAllowed = !pauseAnimations && !isLoading(),
            blurRadius = blurRadius.dp,
            dimAlpha = dimAlpha,
            vignetteAlpha = 0.4f,
            modifier = modifier,
        )
    } else {
        // Images, and videos in the known-failure list, show only a still. For a video that still
        // is its frame at position 0.0.
        PlatformImageBackground(
            uri = uri,
            modifier = modifier,
            blurRadius = blurRadius.dp,
            dimAlpha = dimAlpha,
            videoStillFramePercent = if (type == BackgroundMediaType.Video) 0.0 else null,
            freezeAnimatable = pauseAnimations,
            onOpaqueCoverageChanged = { onFrameRendered() },
        )
    }
}

/**
 * The content of one background image slot, drawn by [PlatformImageBackgroundContent]: the loaded
 * image with its luminance and coverage reported, the previous image while loading, and retries
 * after a growing delay on an error. [state] is the painter state the slot was composed for.
 */
@Composable
private fun SubcomposeAsyncImageScope.backgroundImageContent(
    state: AsyncImagePainter.State,
    currentUri: String,
    retryOnError: Boolean,
    retryAttempt: MutableIntState,
    onLuminanceComputed: ((Float) -> Unit)?,
    freezeAnimatable: Boolean,
    onOpaqueCoverageChanged: ((Boolean) -> Unit)?,
    retryNonce: MutableIntState,
    blurRadius: Dp,
    lastPainter: MutableState<AsyncImagePainter?>,
) {
    // A null coverage callback is replaced with a no-op, so the content can always call it.
    val content = PlatformImageBackgroundContent(
        freezeAnimatable = freezeAnimatable,
        onOpaqueCoverageChanged = onOpaqueCoverageChanged ?: {},
        currentUri = currentUri,
        retryOnError = retryOnError,
        retryAttempt = retryAttempt,
        onLuminanceComputed = onLuminanceComputed,
        retryNonce = retryNonce,
        blurRadius = blurRadius,
        lastBackgroundPainter = lastPainter,
    )
    // Runs content's invoke with this SubcomposeAsyncImageScope as the receiver, so the content
    // has access to this slot's painter and scope.
    with(content) { this@backgroundImageContent.invoke() }
}
