/*
 * Routes a Boolean toggle to setListShowCoverArt on the held PaneMediaSettingsWriter, adding no
 * logic around the call.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.PaneMediaSettingsWriter

internal class SetListShowCoverArtFunction(private val writer: PaneMediaSettingsWriter) :
  (Boolean) -> Unit {
  override fun invoke(value: Boolean) {
    writer.setListShowCoverArt(value)
  }
}
