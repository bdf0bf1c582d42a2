/*
 * Turns the view model's setListCoverSide into a plain callback of ListCoverSide, so callers can
 * pass it wherever such a function type is expected.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.ListCoverSide
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class SetListCoverSideFunction(private val viewModel: SettingsViewModel) :
  (ListCoverSide) -> Unit {
  override fun invoke(value: ListCoverSide) {
    viewModel.setListCoverSide(value)
  }
}
