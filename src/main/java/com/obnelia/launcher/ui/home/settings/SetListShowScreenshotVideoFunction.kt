/*
 * Forwards each Boolean value to setListShowScreenshotVideo on the held PaneMediaSettingsWriter,
 * serving as a callback of that function type.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.PaneMediaSettingsWriter

internal class SetListShowScreenshotVideoFunction(
  private val writer: PaneMediaSettingsWriter,
) : (Boolean) -> Unit {
  override fun invoke(value: Boolean) {
    writer.setListShowScreenshotVideo(value)
  }
}
