/*
 * Adapts the view model into a callback taking a GridTitleDisplay, forwarding the chosen value
 * directly to setGridTitleDisplay with no checks or conversion.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.GridTitleDisplay
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class SetGridTitleDisplayFunction(private val viewModel: SettingsViewModel) :
  (GridTitleDisplay) -> Unit {
  override fun invoke(value: GridTitleDisplay) {
    viewModel.setGridTitleDisplay(value)
  }
}
