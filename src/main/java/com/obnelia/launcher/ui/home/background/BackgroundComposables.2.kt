package com.obnelia.launcher.ui.home.background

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
    val overlayOpaque = isOverlayOpaque()
    val lifecycleOwner = LocalLifecycleOwner.current
    var isVisible by remember { mutableStateOf(false) }

    // The flag only ever turns true here, so animations stay off until the lifecycle first reaches
    // RESUMED.
    LaunchedEffect(lifecycleOwner) {
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            isVisible = true
        }
    }

    // A blank uri is treated the same as null, so an empty string never shows the overlay.
    val resolvedGameMediaUri = gameMediaUri?.takeIf { it.isNotBlank() }

    // Remember the last non-null game media uri together with its type, so
    // the overlay still has something to show while it fades out.
    val cachedGameMediaUri = remember { mutableStateOf<String?>(null) }
    val cachedGameMediaType = remember { mutableStateOf<BackgroundMediaType?>(null) }
    // Only non-null uris update the cache; a null keeps the previous media and type so the
    // fade-out still has content.
    LaunchedEffect(resolvedGameMediaUri, type) {
        if (resolvedGameMediaUri != null) {
            cachedGameMediaUri.value = resolvedGameMediaUri
            cachedGameMediaType.value = type
        }
    }
    val displayedUri = resolvedGameMediaUri ?: cachedGameMediaUri.value
    // The current type belongs to a fresh uri, the cached type to the cached uri.
    val displayedType = if (resolvedGameMediaUri != null) type else cachedGameMediaType.value
    val overlayMediaUri = displayedUri
    val overlayMediaType = displayedType
    // Visibility follows the current uri only; the cached uri only feeds the exit animation.
    val overlayVisibleWithMedia = resolvedGameMediaUri != null && overlayMediaUri != null
    val shouldRunAnimations = isVisible && !overlayOpaque
    // Set by the overlay's first rendered frame; the base layers stay live until the new media has
    // actually drawn.
    val isRenderPipelineStable = remember { mutableStateOf(false) }
    // Cleared when the overlay hides, so the next media must render a frame again before the base
    // can freeze.
    LaunchedEffect(overlayVisibleWithMedia) {
        if (!overlayVisibleWithMedia) {
            isRenderPipelineStable.value = false
        }
    }
    // Settles only after the overlay is visible and has rendered a frame.
    val overlayCoverageSettled = rememberOverlayCoverageSettled(
        overlayVisibleWithMedia && isRenderPipelineStable.value,
    )
    // The render-stable flag is passed as the opaque-image signal, so freezing waits for a drawn
    // overlay frame.
    val shouldFreezeBaseBackground = shouldFreezeBaseBackgroundAnimatable(
        pauseAnimations = overlayOpaque,
        overlayVisible = overlayVisibleWithMedia,
        overlayPresentsOpaqueImage = isRenderPipelineStable.value,
        overlayTransitionSettled = overlayCoverageSettled,
    )

    // Clamp values for safety
    val effectiveBlurRadius = blurRadius.coerceIn(0f, 8f)
    // For example, 0.8 becomes 0.5 and -0.1 becomes 0.
    val effectiveDimAlpha = dimAlpha.coerceIn(0f, 0.5f)
    // Only the Fanart and Screenshot keys count here, and this only affects the game media
    // overlay; the base layer checks for any non-empty target set.
    val blurEnabled = BackgroundImageEffectTarget.Fanart.preferenceKey in blurTargets ||
        BackgroundImageEffectTarget.Screenshot.preferenceKey in blurTargets
    val overlayEnabledEffective = BackgroundImageEffectTarget.Fanart.preferenceKey in dimTargets ||
        BackgroundImageEffectTarget.Screenshot.preferenceKey in dimTargets

    // The lambda captures these values. Any value it reads must be a key, or it keeps drawing with
    // stale ones.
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
                        // Both branches draw the same image; the only difference is whether it is
                        // wrapped in the blur.
                        BlurEffect(
                            modifier = Modifier.fillMaxSize(),
                            radius = effectiveBlurRadius,
                        ) {
                            imageContent(Modifier.fillMaxSize())
                        }
                    } else {
                        imageContent(Modifier.fillMaxSize())
                    }

                    // Layer 3: Gradient overlay (bottom to top)
                    GradientOverlay(
                        modifier = Modifier.fillMaxSize(),
                        intensity = 0.5f,
                    )

                    // The base dim needs both the switch and at least one dim target of any kind.
                    if (overlayEnabled && dimTargets.isNotEmpty()) {
                        ColorOverlay(
                            modifier = Modifier.fillMaxSize(),
                            darkAlpha = effectiveDimAlpha,
                            accentAlpha = 0.1f,
                        )
                    }

                    // Layer 4: Floating cover art
                    if (floatingCovers.isNotEmpty() && !gameMediaOverlayVisible) {
                        // Covers are hidden while the game media overlay is visible so they don't
                        // show through it.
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

    // Children draw in order, so the overlay below always sits above the base layers.
    Box(modifier = modifier) {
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
            // Dim applies only when the switch is on and a Fanart or Screenshot key is in the dim
            // targets; otherwise it is 0.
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
