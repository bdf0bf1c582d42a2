/*
 * Wraps the theme hub ViewModel as a suspend function from a theme id to its overlay platform
 * count.
 */
package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel

/** Resolves a theme's overlay platform count. */
class OverlayPlatformCountResolver(
    private val viewModel: ThemeHubViewModel,
) : suspend (String) -> Int {
    /**
     * A null count from the ViewModel becomes 0, so callers always receive an Int.
     */
    override suspend fun invoke(themeId: String): Int =
        viewModel.resolveOverlayPlatformCount(themeId) ?: 0
}
