/*
 * Forwards a name and a component type, in that order, to revertOverride on the held view model,
 * so callers can use it as a two-argument function.
 */
package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.domain.theme.ThemeComponentType
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel

@Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
internal class RevertOverrideAction(private val viewModel: ThemeHubViewModel) :
    (String, ThemeComponentType) -> Unit {
    override fun invoke(name: String, type: ThemeComponentType) {
        viewModel.revertOverride(name, type)
    }
}
