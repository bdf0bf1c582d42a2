/*
 * Bridges a two-argument callback to setSource, with the component type first and the source
 * string second, matching the order the view model method receives them.
 */
package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.domain.theme.ThemeComponentType
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel

@Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
internal class SetSourceAction(private val viewModel: ThemeHubViewModel) :
    kotlin.jvm.functions.Function2<ThemeComponentType, String, Unit> {
    override fun invoke(
        type: ThemeComponentType,
        source: String,
    ) {
        viewModel.setSource(type, source)
    }
}
