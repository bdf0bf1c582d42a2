/*
 * Draws the game media overlay, but only when an overlay URI is present. It first derives the blur
 * radius, dimming and legibility amounts from the global toggles and the per-media-type targets.
 * It then always draws a still image through PlatformImageBackground and, only for a playable
 * video, a LoopingVideoBackground with the same effect values. The image reports its presence by
 * writing into the shared overlayPresentsOpaqueImage state.
 */
package com.obnelia.launcher.ui.home.background

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * suppressGameMediaVideoLayer is a function rather than a value, so it is read again on every
 * composition of Content.
 */
internal class AnimatedBackgroundOverlayContent(
    private val gameMediaOverlayUri: String?,
    private val backgroundBlurEnabled: Boolean,
    private val gameMediaOverlayType: BackgroundMediaType,
    private val backgroundBlurTargets: Set<String>,
    private val defaultGameMediaTargetEnabled: Boolean,
    private val backgroundDimmingEnabled: Boolean,
    private val backgroundDimmingTargets: Set<String>,
    private val defaultGameMediaDimmingTargetEnabled: Boolean,
    private val clampedBlurRadiusDp: Float,
    private val clampedDimmingAmount: Float,
    private val suppressGameMediaVideoLayer: () -> Boolean,
    private val onOverlayLuminanceComputed: (Float) -> Unit,
    private val pauseAnimationsNow: Boolean,
    private val animationsVisible: Boolean,
    private val overlayPresentsOpaqueImage: MutableState<Boolean>,
) {
    /**
     * Game media overlay: the still image, with the looping video layered on top when the
     * overlay is a playable video.
     */
    @Composable
    fun AnimatedVisibilityScope.Content() {
        // A null URI draws nothing, so the presence callback never runs and the shared presence
        // state is left as it was.
        if (gameMediaOverlayUri != null) {
            // gameMediaEffectTargetEnabled decides per media type, and it receives the
            // blur-specific default flag for targets that are not set explicitly.
            val overlayBlurEnabled = backgroundBlurEnabled &&
                gameMediaEffectTargetEnabled(
                    gameMediaType = gameMediaOverlayType,
                    enabledTargets = backgroundBlurTargets,
                    defaultGameMediaTargetEnabled = defaultGameMediaTargetEnabled,
                )
            // Dimming uses its own target set and default flag, so it can be on while blur is off.
            val overlayDimmingEnabled = backgroundDimmingEnabled &&
                gameMediaEffectTargetEnabled(
                    gameMediaType = gameMediaOverlayType,
                    enabledTargets = backgroundDimmingTargets,
                    defaultGameMediaTargetEnabled = defaultGameMediaDimmingTargetEnabled,
                )
            // Disabled effects become zero values rather than skipped calls, so the image and
            // video calls keep the same shape.
            val overlayBlurRadiusDp = if (overlayBlurEnabled) clampedBlurRadiusDp.dp else 0.dp
            val overlayDimmingAmount = if (overlayDimmingEnabled) clampedDimmingAmount else 0f
            // Legibility is 1.6 times the dimming amount, capped at 0.5: an amount of 0.25 gives
            // 0.4, and 0.4 gives 0.64, which is capped to 0.5.
            val overlayLegibilityAmount = if (overlayDimmingEnabled) {
                (clampedDimmingAmount * 1.6f).coerceAtMost(0.5f)
            } else {
                0f
            }
            // Video plays only for the Video type, a URI not marked as a known playback failure,
            // and no active suppression.
            val playGameplayVideo = gameMediaOverlayType == BackgroundMediaType.Video &&
                !VideoBackgroundPlaybackFailures.isKnownBad(gameMediaOverlayUri) &&
                !suppressGameMediaVideoLayer()
            // The fixed override is used only when the media is a video that will not play; images
            // and playing videos pass null.
            val overlayWatermarkOverride = if (
                gameMediaOverlayType == BackgroundMediaType.Video &&
                !playGameplayVideo
            ) {
                0.3
            } else {
                null
            }
            // The image is always composed, even under a playing video, and its
            // dimmedVisibilityPercent and highlight settings are fixed here.
            PlatformImageBackground(
                imageUri = gameMediaOverlayUri,
                modifier = Modifier.fillMaxSize(),
                blurRadiusDp = overlayBlurRadiusDp,
                dimmingAmount = overlayDimmingAmount,
                legibilityAmount = overlayLegibilityAmount,
                dimmedVisibilityPercent = 180,
                highlightReflectionEnabled = false,
                onLuminanceComputed = onOverlayLuminanceComputed,
                luminanceOverride = overlayWatermarkOverride,
                pauseAnimations = pauseAnimationsNow,
                onPresenceChanged = remember<(Boolean) -> Unit> {
                    { overlayPresentsOpaqueImage.value = it }
                },
            )
            // The video receives the same blur, dimming and legibility values as the image, but
            // its activity follows animationsVisible rather than pauseAnimationsNow.
            if (playGameplayVideo) {
                LoopingVideoBackground(
                    videoUri = gameMediaOverlayUri,
                    isActive = animationsVisible,
                    blurRadiusDp = overlayBlurRadiusDp,
                    dimmingAmount = overlayDimmingAmount,
                    legibilityAmount = overlayLegibilityAmount,
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
    }
}
