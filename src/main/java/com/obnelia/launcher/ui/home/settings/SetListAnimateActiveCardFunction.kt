/*
 * Acts as a Boolean callback, handing each toggle value straight to setListAnimateActiveCard on
 * the held settings view model.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class SetListAnimateActiveCardFunction(private val viewModel: SettingsViewModel) :
  (Boolean) -> Unit {
  override fun invoke(value: Boolean) {
    viewModel.setListAnimateActiveCard(value)
  }
}
