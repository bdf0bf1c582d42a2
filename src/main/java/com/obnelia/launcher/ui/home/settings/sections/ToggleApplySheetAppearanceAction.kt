/*
 * Forwards each component type it receives to toggleApplySheetAppearance on the held view model,
 * so one instance serves every type a caller passes in.
 */
package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.domain.theme.ThemeComponentType
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel

@Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
internal class ToggleApplySheetAppearanceAction(private val viewModel: ThemeHubViewModel) :
    kotlin.jvm.functions.Function1<ThemeComponentType, Unit> {
    override fun invoke(type: ThemeComponentType) {
        viewModel.toggleApplySheetAppearance(type)
    }
}
