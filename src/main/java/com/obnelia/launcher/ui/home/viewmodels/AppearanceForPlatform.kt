/*
 * Returns null when no theme is selected at all; otherwise asks the theme repository for the
 * platform's effective appearance.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.domain.theme.EffectivePlatformAppearance

internal suspend fun HomeViewModel.appearanceForPlatform(resolved: Platform): EffectivePlatformAppearance? {
    if (!themeRepository.hasAnyThemeSelected()) return null
    return themeRepository.effectiveAppearance(resolved)
}
