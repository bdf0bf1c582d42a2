/*
 * Serves as a Boolean callback that passes each value directly to
 * setListTitleReadabilityShadingEnabled on the held settings view model.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class SetListTitleReadabilityShadingEnabledFunction(
  private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
  override fun invoke(value: Boolean) {
    viewModel.setListTitleReadabilityShadingEnabled(value)
  }
}
