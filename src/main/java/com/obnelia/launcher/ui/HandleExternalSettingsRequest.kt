/*
 * Applies an external request to open settings. It updates settings state with the request's
 * selection, navigates to settings, then marks the request consumed.
 */
package com.obnelia.launcher.ui

import androidx.navigation.NavHostController
import com.obnelia.launcher.navigation.openSettings
import com.obnelia.launcher.ui.home.ExternalNavRequest
import com.obnelia.launcher.ui.home.ExternalNavRequests
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal suspend fun handleExternalSettingsRequest(
    settings: ExternalNavRequest.OpenSettings?,
    model: SettingsViewModel,
    controller: NavHostController
) {
    // A null request means nothing is pending.
    if (settings == null) return
    model.updateSettingsState(settings.applySelection)
    controller.openSettings()
    ExternalNavRequests.consume(settings)
}
