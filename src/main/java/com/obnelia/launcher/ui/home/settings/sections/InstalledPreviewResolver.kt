/*
 * Wraps the theme hub ViewModel as a suspend function from an installed theme's id to its preview
 * string.
 */
package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel

/** Resolves the preview for an installed theme. */
class InstalledPreviewResolver(
    private val viewModel: ThemeHubViewModel,
) : suspend (String) -> String? {
    /**
     * A null result from the ViewModel passes through unchanged.
     */
    override suspend fun invoke(themeId: String): String? = viewModel.resolveInstalledPreview(themeId)
}
