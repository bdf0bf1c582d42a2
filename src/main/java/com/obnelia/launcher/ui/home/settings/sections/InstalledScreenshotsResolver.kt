/*
 * Wraps the theme hub ViewModel as a suspend function from an installed theme's id to its list of
 * screenshot strings.
 */
package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel

/** Resolves the screenshots of an installed theme. */
class InstalledScreenshotsResolver(
    private val viewModel: ThemeHubViewModel,
) : suspend (String) -> List<String> {
    /**
     * The ViewModel's list is returned as is, with no filtering here.
     */
    override suspend fun invoke(themeId: String): List<String> =
        viewModel.resolveInstalledScreenshots(themeId)
}
