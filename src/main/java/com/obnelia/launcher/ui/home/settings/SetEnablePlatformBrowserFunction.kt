/*
 * Wraps the settings view model as a Boolean callback, passing each received value unchanged to
 * setEnablePlatformBrowser on every invocation.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class SetEnablePlatformBrowserFunction(private val viewModel: SettingsViewModel) :
  (Boolean) -> Unit {
  override fun invoke(value: Boolean) {
    viewModel.setEnablePlatformBrowser(value)
  }
}
