/*
 * Acts as a Boolean callback that hands each value straight to setListShowCardOutline on the held
 * settings view model.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class SetListShowCardOutlineFunction(private val viewModel: SettingsViewModel) :
  (Boolean) -> Unit {
  override fun invoke(value: Boolean) {
    viewModel.setListShowCardOutline(value)
  }
}
