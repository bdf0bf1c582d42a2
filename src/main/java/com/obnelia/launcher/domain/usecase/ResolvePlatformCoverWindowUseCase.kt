/*
 * Works out the cover aspect ratio for a platform. forPlatformId looks the platform up and hands
 * it to forPlatform, which passes the theme's effective overlay and the platform's own ratio to
 * OverlayCoverWindow.effective.
 */
package com.obnelia.launcher.domain.usecase

import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.themes.ThemeRepository
import com.obnelia.launcher.domain.theme.OverlayCoverWindow
import javax.inject.Inject

class ResolvePlatformCoverWindowUseCase @Inject constructor(
    private val platformRepository: PlatformRepository,
    private val themeRepository: ThemeRepository,
) {
    suspend fun forPlatformId(platformId: String): Float {
        // Unknown platforms fall back to a 2:3 cover ratio
        val platform = platformRepository.getPlatformById(platformId)
            ?: return 0.6666667f
        return forPlatform(platform)
    }

    suspend fun forPlatform(platform: Platform): Float {
        val overlay = themeRepository.effectiveAppearance(platform).overlay
        // A platform that has no aspect ratio of its own also falls back to the 2:3 default before
        // the overlay is applied.
        return OverlayCoverWindow.effective(overlay, platform.aspectRatio ?: 0.6666667f)
    }
}
