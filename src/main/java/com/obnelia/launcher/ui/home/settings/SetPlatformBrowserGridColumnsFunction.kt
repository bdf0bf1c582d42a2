/*
 * Forwards any Int it receives to setPlatformBrowserGridColumns; no range check happens here
 * before the call.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class SetPlatformBrowserGridColumnsFunction(private val viewModel: SettingsViewModel) :
  (Int) -> Unit {
  override fun invoke(value: Int) {
    viewModel.setPlatformBrowserGridColumns(value)
  }
}
