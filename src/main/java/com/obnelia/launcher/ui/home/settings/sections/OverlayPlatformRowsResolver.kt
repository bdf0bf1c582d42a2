/*
 * Wraps the theme hub ViewModel as a suspend function with no arguments that returns the overlay
 * platform rows, with no theme id involved.
 */
package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel

/** Resolves the overlay platform rows. */
class OverlayPlatformRowsResolver(
    private val viewModel: ThemeHubViewModel,
) : suspend () -> List<ThemeHubViewModel.OverlayPlatformRow> {
    /**
     * The rows come straight from the ViewModel.
     */
    override suspend fun invoke(): List<ThemeHubViewModel.OverlayPlatformRow> =
        viewModel.resolveOverlayPlatformRows()
}
