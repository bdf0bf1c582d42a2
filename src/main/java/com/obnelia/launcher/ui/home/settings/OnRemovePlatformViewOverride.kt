/*
 * Takes a platform String and forwards it unchanged to removePlatformViewOverride; no trimming or
 * empty-string check happens here.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class OnRemovePlatformViewOverride(
    private val viewModel: SettingsViewModel,
) : (String) -> Unit {
    override fun invoke(platform: String) = viewModel.removePlatformViewOverride(platform)
}
