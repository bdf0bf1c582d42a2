/*
 * Draws the base background layer and chooses what to draw from the background style. None draws
 * nothing, and SystemWallpaper draws at most a flat black dimming box. PlatformBackground and
 * CustomWallpaper both go to BaseImageOrVideoBackground and differ only in the image key and the
 * effect target key they check. Every other style goes to AnimatedCanvasContent. Blur and dimming
 * apply only when the global toggle is on and the style's preference key is in the matching target
 * set.
 */
package com.obnelia.launcher.ui.home.background

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * All inputs are fixed private values set at construction and Content keeps no state of its own,
 * so changed settings reach the screen only through a new instance.
 */
internal class AnimatedBackgroundBaseContent(
    private val style: BackgroundStyle,
    private val backgroundBlurEnabled: Boolean,
    private val backgroundBlurTargets: Set<String>,
    private val backgroundDimmingEnabled: Boolean,
    private val backgroundDimmingTargets: Set<String>,
    private val animationsVisible: Boolean,
    private val isGameMediaOverlayVisible: Boolean,
    private val suppressBaseVideoLayer: Boolean,
    private val platformBackgroundUri: String,
    private val clampedBlurRadiusDp: Float,
    private val clampedDimmingAmount: Float,
    private val freezeBaseAnimatable: Boolean,
    private val onBaseLuminanceComputed: (Float) -> Unit,
    private val customWallpaperUri: String,
    private val floatingCoverSources: List<FloatingCoverSource>,
    private val shouldRenderFloatingCovers: Boolean,
) {
    @Composable
    fun Content(contentModifier: Modifier) {
        when (style) {
            // No composable is emitted for this style, so nothing is drawn and contentModifier
            // goes unused.
            BackgroundStyle.None -> Unit
            BackgroundStyle.SystemWallpaper -> {
                // Dimming needs both conditions, for example dimming enabled but a target set
                // without the SystemWallpaper key gives false and no box.
                val dim = backgroundDimmingEnabled &&
                    backgroundDimmingTargets.contains(
                        BackgroundImageEffectTarget.SystemWallpaper.preferenceKey,
                    )
                if (dim) {
                    // The box has no children, so its size comes entirely from contentModifier,
                    // and an amount of 0.4 paints black at 40 percent alpha.
                    Box(
                        modifier = contentModifier.background(
                            Color.Black.copy(alpha = clampedDimmingAmount),
                        ),
                    )
                }
            }
            BackgroundStyle.PlatformBackground -> {
                // Blur and dim are decided separately, each from the global toggle and its own
                // target set, and both are keyed on the PlatformBackground target.
                val blur = backgroundBlurEnabled &&
                    backgroundBlurTargets.contains(
                        BackgroundImageEffectTarget.PlatformBackground.preferenceKey,
                    )
                val dim = backgroundDimmingEnabled &&
                    backgroundDimmingTargets.contains(
                        BackgroundImageEffectTarget.PlatformBackground.preferenceKey,
                    )
                // Video permission depends only on animation visibility and the game media overlay
                // state, and the result is computed the same way on both image paths.
                val allowVideo = shouldAllowBaseVideoPlayback(
                    animationsVisible = animationsVisible,
                    isGameMediaOverlayVisible = isGameMediaOverlayVisible,
                )
                // The platform URI is the image cache key, and the video layer is shown unless
                // suppressBaseVideoLayer is set.
                BaseImageOrVideoBackground(
                    imageCacheKey = platformBackgroundUri,
                    blurEnabled = blur,
                    dimmingEnabled = dim,
                    blurRadiusDp = clampedBlurRadiusDp,
                    dimmingAmount = clampedDimmingAmount,
                    allowVideoPlayback = allowVideo,
                    showBaseVideoLayer = !suppressBaseVideoLayer,
                    freezeBaseAnimatable = freezeBaseAnimatable,
                    onLuminanceComputed = onBaseLuminanceComputed,
                    modifier = contentModifier,
                )
            }
            // This branch is the same as the platform branch except that it uses the
            // CustomWallpaper target key and customWallpaperUri.
            BackgroundStyle.CustomWallpaper -> {
                val blur = backgroundBlurEnabled &&
                    backgroundBlurTargets.contains(
                        BackgroundImageEffectTarget.CustomWallpaper.preferenceKey,
                    )
                val dim = backgroundDimmingEnabled &&
                    backgroundDimmingTargets.contains(
                        BackgroundImageEffectTarget.CustomWallpaper.preferenceKey,
                    )
                val allowVideo = shouldAllowBaseVideoPlayback(
                    animationsVisible = animationsVisible,
                    isGameMediaOverlayVisible = isGameMediaOverlayVisible,
                )
                BaseImageOrVideoBackground(
                    imageCacheKey = customWallpaperUri,
                    blurEnabled = blur,
                    dimmingEnabled = dim,
                    blurRadiusDp = clampedBlurRadiusDp,
                    dimmingAmount = clampedDimmingAmount,
                    allowVideoPlayback = allowVideo,
                    showBaseVideoLayer = !suppressBaseVideoLayer,
                    freezeBaseAnimatable = freezeBaseAnimatable,
                    onLuminanceComputed = onBaseLuminanceComputed,
                    modifier = contentModifier,
                )
            }
            else -> {
                // Floating cover sources reach only this branch, and the canvas animates while
                // animationsVisible is true and is told to pause whenever the game media overlay
                // is visible.
                AnimatedCanvasContent(
                    style = style,
                    isActive = animationsVisible,
                    modifier = contentModifier,
                    floatingCoverSources = floatingCoverSources,
                    shouldRenderFloatingCovers = shouldRenderFloatingCovers,
                    pauseForOverlay = isGameMediaOverlayVisible,
                )
            }
        }
    }
}
