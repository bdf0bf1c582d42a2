/*
 * Exposes setListNameDisplay as a callback taking a ListNameDisplay, passing each chosen value to
 * the held view model without alteration or validation.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.ListNameDisplay
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class SetListNameDisplayFunction(private val viewModel: SettingsViewModel) :
  (ListNameDisplay) -> Unit {
  override fun invoke(value: ListNameDisplay) {
    viewModel.setListNameDisplay(value)
  }
}
