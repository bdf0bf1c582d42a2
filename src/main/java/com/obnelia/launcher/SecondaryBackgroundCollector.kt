/*
 * Turns the primary and secondary background settings into a system-wallpaper on/off signal for
 * the activity. Five settings flows are combined, resolved for the physical secondary display, and
 * reduced to whether the resolved style is SystemWallpaper.
 */
package com.obnelia.launcher

import com.obnelia.launcher.ui.home.background.BackgroundDisplayTarget
import com.obnelia.launcher.ui.home.background.BackgroundStyle
import com.obnelia.launcher.ui.home.background.resolveDisplayBackgroundConfig
import kotlinx.coroutines.flow.combine

// region background-wallpaper
private class SecondaryBackgroundCollector(
    private val activity: SecondaryDisplayActivity,
) {
    suspend fun collectBackground() {
        // Combine emits only after each of the five flows has emitted at least once, then again
        // whenever any of them changes.
        combine(
            activity.appSettingsRepository.backgroundStyle,
            activity.appSettingsRepository.customWallpaperUri,
            activity.appSettingsRepository.secondaryBackgroundUsesPrimary,
            activity.appSettingsRepository.secondaryBackgroundStyle,
            activity.appSettingsRepository.secondaryCustomWallpaperUri,
        ) { primaryStyle, primaryUri, usesPrimary, secondaryStyle, secondaryUri ->
            resolveDisplayBackgroundConfig(
                BackgroundDisplayTarget.PhysicalSecondaryDisplay,
                primaryStyle,
                primaryUri,
                usesPrimary,
                secondaryStyle,
                secondaryUri,
            )
        }.collect { resolvedBackground ->
            activity.applySystemWallpaperMode(
                resolvedBackground.style is BackgroundStyle.SystemWallpaper,
            )
        }
    }
}
// endregion
