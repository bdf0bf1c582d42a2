package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

/**
 * Returns to the platform list, clearing the updating platform, any error and the mass-update
 * dialog.
 */
internal suspend fun handlePlatformUpdateSettings(settingsViewModel: SettingsViewModel) {
    settingsViewModel.updateSettingsState { settingsState ->
        settingsState.copy(
            showPlatformUpdateScreen = PlatformScreen.List,
            updatingPlatform = null,
            updateError = null,
            showMassUpdateDialog = false
        )
    }
}
