/*
 * Serves as a Boolean callback passing each value directly to
 * setPlatformBrowserGridAnimateAllBackgrounds on the held settings view model.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class SetPlatformBrowserGridAnimateAllBackgroundsFunction(
  private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
  override fun invoke(value: Boolean) {
    viewModel.setPlatformBrowserGridAnimateAllBackgrounds(value)
  }
}
