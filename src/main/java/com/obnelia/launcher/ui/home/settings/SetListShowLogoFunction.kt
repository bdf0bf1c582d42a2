/*
 * Routes each Boolean toggle to setListShowLogo on the held PaneMediaSettingsWriter, passing the
 * value through without change.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.PaneMediaSettingsWriter

internal class SetListShowLogoFunction(private val writer: PaneMediaSettingsWriter) :
  (Boolean) -> Unit {
  override fun invoke(value: Boolean) {
    writer.setListShowLogo(value)
  }
}
