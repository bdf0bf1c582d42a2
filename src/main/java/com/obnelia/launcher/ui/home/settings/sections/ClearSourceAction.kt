/*
 * Adapts the view model to a one-argument callback, so a caller passing a component type triggers
 * clearSource for exactly that type.
 */
package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.domain.theme.ThemeComponentType
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel

@Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
internal class ClearSourceAction(private val viewModel: ThemeHubViewModel) :
    (ThemeComponentType) -> Unit {
    override fun invoke(type: ThemeComponentType) {
        viewModel.clearSource(type)
    }
}
