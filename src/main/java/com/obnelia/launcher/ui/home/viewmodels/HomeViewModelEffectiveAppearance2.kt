/*
 * Serves as a suspending three-argument transform that packs the platform, component selection and
 * platform override lists into one Triple, so a caller can handle the three lists as a single
 * value.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.entities.ThemeComponentSelection
import com.obnelia.launcher.data.entities.ThemePlatformOverride

/**
 * Bundles the platform, component selection and platform override lists into one triple.
 */
internal class HomeViewModelEffectiveAppearance2: suspend (List<Platform>, List<ThemeComponentSelection>, List<ThemePlatformOverride>) -> Triple<List<Platform>, List<ThemeComponentSelection>, List<ThemePlatformOverride>> {
    /**
     * The Triple holds the same list references in parameter order, with no copying, filtering or
     * check for empty lists.
     */
    override suspend fun invoke(
        platforms: List<Platform>,
        componentSelections: List<ThemeComponentSelection>,
        platformOverrides: List<ThemePlatformOverride>
    ) = Triple(platforms, componentSelections, platformOverrides)

}
