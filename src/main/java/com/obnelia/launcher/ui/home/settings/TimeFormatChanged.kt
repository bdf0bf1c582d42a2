/*
 * Acts as a (TimeFormat) -> Unit callback holding one SettingsViewModel; each selected format is
 * passed unchanged to setTimeFormat.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import com.obnelia.launcher.ui.theme.TimeFormat

internal class TimeFormatChanged(
    private val viewModel: SettingsViewModel
) : (TimeFormat) -> Unit {
    override fun invoke(timeFormat: TimeFormat) {
        viewModel.setTimeFormat(timeFormat)
    }
}
