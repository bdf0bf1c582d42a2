/*
 * Renders the settings screen by reading the current settings state and passing it, with three
 * view models and many callbacks, to SettingsScreen. Each callback is wrapped in remember, keyed
 * on the object it calls, so the same lambda instance survives recomposition until that object
 * changes. Navigation back, platform re-detection, app restart and the folder or file pickers go
 * to the nav controller, setup coordinator and activity callbacks. External root and override scan
 * actions go to the scraping view model. Re-detection runs in a coroutine scope tied to this
 * composition.
 */
package com.obnelia.launcher.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.navigation.NavHostController

import com.obnelia.launcher.managers.SetupCoordinator
import com.obnelia.launcher.navigation.backToHome
import com.obnelia.launcher.ui.home.ActivityCallbacks
import com.obnelia.launcher.ui.home.SettingsUiState
import com.obnelia.launcher.ui.home.viewmodels.HomeViewModel
import com.obnelia.launcher.ui.home.viewmodels.ScrapingViewModel
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import com.obnelia.launcher.ui.settings.SettingsScreen

import kotlinx.coroutines.launch

/**
 * Holds all dependencies as constructor fields, so invoke needs no parameters and callers render
 * the screen by calling the instance.
 */
internal class SettingsScreenContent(
    private val settingsViewModel: SettingsViewModel,
    private val homeViewModel: HomeViewModel,
    private val scrapingViewModel: ScrapingViewModel,
    private val navController: NavHostController,
    private val setupCoordinator: SetupCoordinator,
    private val activityCallbacks: ActivityCallbacks,
    private val settingsState: State<SettingsUiState>
) {
    @Composable
    operator fun invoke() {
        // The scope is cancelled when this call leaves composition, which also cancels any
        // platform detection still running from it.
        val coroutineScope = rememberCoroutineScope()
        // Reading value here subscribes this composable to the state, so new platforms or ROM
        // counts trigger recomposition.
        val state = settingsState.value

        // Arguments are passed by position, so reordering them here or in SettingsScreen's
        // parameters could swap callbacks of the same shape without a compile error.
        SettingsScreen(
            settingsViewModel,
            homeViewModel,
            scrapingViewModel,
            state.platforms,
            state.romCounts,
            remember(navController) {
                { navController.backToHome() }
            },
            remember(coroutineScope, setupCoordinator) {
                { coroutineScope.launch { setupCoordinator.detectPlatformsAndShowWizard(true) } }
            },
            remember(activityCallbacks) {
                { activityCallbacks.restartApp() }
            },
            remember(activityCallbacks) {
                { activityCallbacks.launchAssetsFolderPicker() }
            },
            remember(activityCallbacks) {
                { activityCallbacks.launchBackupFilePicker() }
            },
            remember(activityCallbacks) {
                { activityCallbacks.launchRomRootFolderPicker() }
            },
            remember(activityCallbacks) {
                { folderPath -> activityCallbacks.launchRomFolderRegrantPicker(folderPath) }
            },
            remember(activityCallbacks) {
                { platformId -> activityCallbacks.launchPlatformOverrideFolderPicker(platformId) }
            },
            remember(scrapingViewModel) {
                { platformId -> scrapingViewModel.rescanExternalPlatformOverride(platformId) }
            },
            remember(scrapingViewModel) {
                { platformId -> scrapingViewModel.cancelExternalPlatformOverrideScan(platformId) }
            },
            remember(activityCallbacks) {
                { frontendId, source -> activityCallbacks.launchExternalRootFolderPicker(frontendId, source) }
            },
            remember(scrapingViewModel) { { scrapingViewModel.clearExternalRoot() } },
            remember(scrapingViewModel) { { scrapingViewModel.cancelExternalRootScan() } },
            remember(scrapingViewModel) { { scrapingViewModel.rescanExternalRoot() } },
            remember(scrapingViewModel) {
                { mediaType, enabled -> scrapingViewModel.setExternalRootMediaTypeEnabled(mediaType, enabled) }
            },
            remember(scrapingViewModel) {
                { platformId, mediaType, enabled ->
                    scrapingViewModel.setExternalOverrideMediaTypeEnabled(platformId, mediaType, enabled)
                }
            }
        )
    }
}
