/*
 * Passes a settings group to toggleApplySheetSettings on the held view model, so a single callback
 * instance can serve every group the caller supplies.
 */
package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.domain.theme.SettingsGroup
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel

@Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
internal class ToggleApplySheetSettingsAction(private val viewModel: ThemeHubViewModel) :
    kotlin.jvm.functions.Function1<SettingsGroup, Unit> {
    override fun invoke(group: SettingsGroup) {
        viewModel.toggleApplySheetSettings(group)
    }
}
