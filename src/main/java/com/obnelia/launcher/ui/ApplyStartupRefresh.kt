/*
 * Refreshes state at startup. It sets the home title to the app name and the subtitle to a welcome
 * message, then refreshes emulators and detects images for all platforms.
 */
package com.obnelia.launcher.ui

import android.content.Context
import com.obnelia.launcher.R
import com.obnelia.launcher.domain.GetWelcomeMessageUseCase
import com.obnelia.launcher.ui.home.HomeUiState
import com.obnelia.launcher.ui.home.viewmodels.HomeViewModel
import com.obnelia.launcher.ui.home.viewmodels.ScrapingViewModel
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal suspend fun applyStartupRefresh(
    homeViewModel: HomeViewModel,
    settingsViewModel: SettingsViewModel,
    scrapingViewModel: ScrapingViewModel,
    context: Context,
) {
    homeViewModel.updateHomeState { state: HomeUiState ->
        val appName = context.getString(R.string.app_name)
        // The welcome message is built from the app name string, which is read again here.
        val greeting = GetWelcomeMessageUseCase().invoke(context.getString(R.string.app_name))
        state.copy(
            title = appName,
            subtitle = greeting
        )
    }
    settingsViewModel.refreshEmulators()
    scrapingViewModel.autoDetectAllPlatformImages()
}
