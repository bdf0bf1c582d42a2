/*
 * Wraps toggleApplySheetOverlays as a no-argument callback, and each invocation forwards exactly
 * one call to the view model held since construction.
 */
package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel

@Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
internal class ToggleApplySheetOverlaysAction(private val viewModel: ThemeHubViewModel) :
    kotlin.jvm.functions.Function0<Unit> {
    override fun invoke() {
        viewModel.toggleApplySheetOverlays()
    }
}
