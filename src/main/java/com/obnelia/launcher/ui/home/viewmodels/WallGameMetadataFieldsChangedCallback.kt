/*
 * Wraps setWallGameMetadataFields as a one-argument function, forwarding each chosen field set to
 * the view model.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.metadata.GameMetadataField

internal class WallGameMetadataFieldsChangedCallback(
    private val viewModel: SettingsViewModel
) : Function1<Set<GameMetadataField>, Unit> {
    override fun invoke(fields: Set<GameMetadataField>) = viewModel.setWallGameMetadataFields(fields)
}
