/*
 * Serves as a Boolean callback passing each value directly to
 * setPlatformBrowserGridAnimateActiveCard on the held settings view model.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class SetPlatformBrowserGridAnimateActiveCardFunction(
  private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
  override fun invoke(value: Boolean) {
    viewModel.setPlatformBrowserGridAnimateActiveCard(value)
  }
}
