/*
 * Wraps the theme hub ViewModel as a suspend function that looks up the sample for one component
 * type of a given theme.
 */
package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.domain.theme.ThemeComponentType
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel

/** Resolves the sample for one component of a theme. */
class ComponentSampleResolver(
    private val viewModel: ThemeHubViewModel,
) : suspend (String, ThemeComponentType) -> String? {
    /**
     * The arguments follow the function type's order, theme id first and then component, and a
     * null result passes through.
     */
    override suspend fun invoke(themeId: String, component: ThemeComponentType): String? =
        viewModel.resolveComponentSample(themeId, component)
}
