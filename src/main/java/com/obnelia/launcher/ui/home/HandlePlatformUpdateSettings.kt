package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

/**
 * Returns to the platform list and clears the platform being edited.
 */
internal suspend fun handlePlatformUpdateSettings(settingsViewModel: SettingsViewModel) {
    settingsViewModel.updateSettingsState { settingsState ->
        settingsState.copy(
            activePlatformScreen = PlatformScreen.List,
            editingPlatform = null
        )
    }
}
