/*
 * Turns setListTitleReadabilityShadingStrength into a callback taking a SlideScrimStrength,
 * forwarding the selected strength unchanged; the enabled flag is set through a separate callback.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.slidelayout.SlideScrimStrength
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class SetListTitleReadabilityShadingStrengthFunction(
  private val viewModel: SettingsViewModel,
) : (SlideScrimStrength) -> Unit {
  override fun invoke(value: SlideScrimStrength) {
    viewModel.setListTitleReadabilityShadingStrength(value)
  }
}
