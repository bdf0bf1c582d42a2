/*
 * Turns a confirmed wall launch into either an animated or intro-video launch, driven through the
 * shared LaunchAnimationState, or an immediate game launch. Per-launch values kept in MutableState
 * (the skip-sound flag and the tapped tile bounds) are used once and then reset. The confirmed
 * launch is cleared after handling, so each confirmation is acted on a single time.
 */
package com.obnelia.launcher.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect

import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.LaunchAnimationState
import com.obnelia.launcher.ui.home.SettingsUiState
import com.obnelia.launcher.ui.home.WallConfirmedLaunch

/**
 * Proceeds with a confirmed wall launch according to the effective launch-animation style.
 */
internal suspend fun wallSlideLaunch(
    launch: WallConfirmedLaunch?,
    settingsState: SettingsUiState,
    onWallLaunchSound: () -> Unit,
    wallLaunchAnimState: LaunchAnimationState,
    lastPlayedCoverCornerRadiusDp: Float,
    onWallExecuteLaunch: (GameTile, Int) -> Unit,
    onWallClearConfirmedLaunch: () -> Unit,
    wallSkipNextLaunchSound: MutableState<Boolean>,
    wallSlideLaunchBounds: MutableState<Rect?>,
    wallSlideSpinRotation: MutableState<(() -> Float)?>,
) {
    // A null launch is a no-op and leaves every shared state untouched.
    val pending = launch ?: return
    val style = pending.launchAnimationStyle
    // This Boolean combines the style with the global animation setting and gates both the sound
    // and the card animation.
    val effectiveStyle = style.isEnabled(settingsState.launchAnimationEnabled)
    val hasBounds = pending.bounds != null
    val hasIntroVideo = pending.introVideoUri != null
    // The card animation needs source bounds, so without them only an intro video can take the
    // animated path.
    val useAnimation = hasBounds && effectiveStyle
    // Sound plays when animating or showing an intro video, unless the request asked to skip it.
    if (!wallSkipNextLaunchSound.value && (effectiveStyle || hasIntroVideo)) {
        onWallLaunchSound()
    }
    // The skip flag lasts for one launch only: it is cleared on every handled launch so it cannot
    // silence the next one.
    wallSkipNextLaunchSound.value = false
    // For example, with no bounds but an intro video, begin runs with useAnimation false, so the
    // video plays without the card slide.
    if (useAnimation || hasIntroVideo) {
        val game = pending.gameTile
        val sourceBounds = pending.bounds
        val targetDisplay = pending.displayId
        wallLaunchAnimState.begin(
            hasAnimation = useAnimation,
            gameTile = game,
            sourceBounds = sourceBounds,
            displayId = targetDisplay,
            style = style,
            introVideoUri = pending.introVideoUri,
            sourceCornerRadiusDp = slideLaunchCornerRadiusDp(
                pending.bounds,
                wallSlideLaunchBounds.value,
                lastPlayedCoverCornerRadiusDp,
            ),
            sourceSpinRotationDeg = wallSlideSpinRotation.value?.invoke(),
        )
    } else {
        // With neither animation nor video, the game launches at once and the animation state is
        // not touched.
        onWallExecuteLaunch(pending.gameTile, pending.displayId)
    }
    // The captured bounds are cleared here so a stale rect never feeds the next corner-radius
    // calculation.
    wallSlideLaunchBounds.value = null
    onWallClearConfirmedLaunch()
}
