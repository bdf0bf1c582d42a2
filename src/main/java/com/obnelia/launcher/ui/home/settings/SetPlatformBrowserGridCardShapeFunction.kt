/*
 * Adapts setPlatformBrowserGridCardShape into a callback of PlatformGridCardShape, so a shape
 * picker can pass its selection straight through without conversion.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.PlatformGridCardShape
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class SetPlatformBrowserGridCardShapeFunction(private val viewModel: SettingsViewModel) :
  (PlatformGridCardShape) -> Unit {
  override fun invoke(value: PlatformGridCardShape) {
    viewModel.setPlatformBrowserGridCardShape(value)
  }
}
