/*
 * Wraps the theme hub ViewModel as a suspend function from a theme id to that theme's appearance
 * coverage list.
 */
package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.domain.theme.ThemeApplyCoverage
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel

/** Resolves the appearance coverage for a theme. */
class AppearanceCoverageResolver(
    private val viewModel: ThemeHubViewModel,
) : suspend (String) -> List<ThemeApplyCoverage.AppearanceCoverage> {
    /**
     * Each call goes straight to the ViewModel, and nothing is cached here.
     */
    override suspend fun invoke(themeId: String): List<ThemeApplyCoverage.AppearanceCoverage> =
        viewModel.resolveAppearanceCoverage(themeId)
}
