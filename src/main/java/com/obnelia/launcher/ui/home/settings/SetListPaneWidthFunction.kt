/*
 * Wraps a PaneMediaSettingsWriter rather than the settings view model, forwarding each chosen
 * ListPaneWidth unchanged to its setListPaneWidth method.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.ListPaneWidth
import com.obnelia.launcher.ui.home.viewmodels.PaneMediaSettingsWriter

internal class SetListPaneWidthFunction(private val writer: PaneMediaSettingsWriter) :
  (ListPaneWidth) -> Unit {
  override fun invoke(value: ListPaneWidth) {
    writer.setListPaneWidth(value)
  }
}
