package com.obnelia.launcher.audio

import androidx.compose.runtime.staticCompositionLocalOf
import com.obnelia.launcher.managers.AppVisibilityTracker

/**
 * CompositionLocal for accessing SoundManager throughout the app.
 */
val LocalSoundManager =
    staticCompositionLocalOf<SoundManager> {
        // Reading LocalSoundManager with no provider throws.
        error("No SoundManager provided")
    }

internal fun isLauncherUiSoundPlaybackAllowed(isAppInteractiveOnAnyDisplay: Boolean): Boolean = isAppInteractiveOnAnyDisplay

/**
 * Sounds play only while the app is interactive on at least one display.
 */
internal fun isLauncherUiSoundPlaybackAllowed(): Boolean = isLauncherUiSoundPlaybackAllowed(AppVisibilityTracker.isAppInteractiveOnAnyDisplay())

private const val LAUNCHER_UI_SOUND_GAIN = 0.7f

/**
 * The result never exceeds 0.7. For example, a requested volume of 1.5 and a UI volume of 0.5 give
 * 1 × 0.7 × 0.5 = 0.35.
 */
internal fun calculateLauncherUiSoundPlaybackVolume(
    requestedVolume: Float,
    uiSoundVolume: Float = 1.0f,
): Float = (requestedVolume.coerceIn(0f, 1f) * LAUNCHER_UI_SOUND_GAIN * uiSoundVolume.coerceIn(0f, 1f)).coerceIn(0f, 1f)
