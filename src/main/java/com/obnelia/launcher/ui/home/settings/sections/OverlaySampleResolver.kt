/*
 * Wraps the theme hub ViewModel as a suspend function with no arguments that returns the overlay
 * sample, or null.
 */
package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel

/** Resolves the overlay sample. */
class OverlaySampleResolver(
    private val viewModel: ThemeHubViewModel,
) : suspend () -> String? {
    override suspend fun invoke(): String? = viewModel.resolveOverlaySample()
}
