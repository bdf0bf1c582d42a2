/*
 * Wraps the theme hub ViewModel as a suspend function from a theme id to that theme's attribution.
 */
package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.domain.theme.ThemeAttribution
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel

/** Resolves a theme's attribution. */
class AttributionResolver(
    private val viewModel: ThemeHubViewModel,
) : suspend (String) -> ThemeAttribution? {
    /**
     * A null result from the ViewModel is returned unchanged.
     */
    override suspend fun invoke(themeId: String): ThemeAttribution? =
        viewModel.resolveAttribution(themeId)
}
