/*
 * Shows each ad message emitted by the settings view model as a toast for as long as collection
 * runs.
 */
package com.obnelia.launcher.ui

import android.content.Context
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal suspend fun collectAdMessages(settingsViewModel: SettingsViewModel, context: Context) {
    settingsViewModel.adMessages.collect(AdMessageCollector(context))
}
