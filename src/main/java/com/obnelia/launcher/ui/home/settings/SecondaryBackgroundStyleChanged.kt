/*
 * Acts as a (BackgroundStyle) -> Unit callback that hands the chosen style for the secondary
 * screen to setSecondaryBackgroundStyle unchanged.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.background.BackgroundStyle
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class SecondaryBackgroundStyleChanged(
    private val viewModel: SettingsViewModel
) : (BackgroundStyle) -> Unit {
    override fun invoke(style: BackgroundStyle) {
        viewModel.setSecondaryBackgroundStyle(style)
    }
}
