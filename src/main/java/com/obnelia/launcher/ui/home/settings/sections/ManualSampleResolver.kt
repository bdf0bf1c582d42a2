/*
 * Wraps the theme hub ViewModel as a suspend function that resolves a manual sample for a
 * component type, without a theme id.
 */
package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.domain.theme.ThemeComponentType
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel

/** Resolves the manual sample for one component type. */
class ManualSampleResolver(
    private val viewModel: ThemeHubViewModel,
) : suspend (ThemeComponentType) -> String? {
    /**
     * A null result from the ViewModel passes through unchanged.
     */
    override suspend fun invoke(type: ThemeComponentType): String? = viewModel.resolveManualSample(type)
}
