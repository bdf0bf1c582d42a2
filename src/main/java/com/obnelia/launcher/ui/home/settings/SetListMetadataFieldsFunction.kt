/*
 * Forwards a whole set of metadata fields to setListMetadataFields as received, so the caller
 * supplies the full selection each time, not single additions.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.metadata.GameMetadataField
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class SetListMetadataFieldsFunction(private val viewModel: SettingsViewModel) :
  (Set<GameMetadataField>) -> Unit {
  override fun invoke(value: Set<GameMetadataField>) {
    viewModel.setListMetadataFields(value)
  }
}
