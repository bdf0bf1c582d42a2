/*
 * Suspending factory extension that passes every platform edit field and the three view models
 * unchanged to handlePlatformUpdate. Nothing is validated or transformed here.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.models.PlatformUpdateOptions
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.viewmodels.HomeViewModel
import com.obnelia.launcher.ui.home.viewmodels.ScrapingViewModel
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal suspend fun HomeActionsFactory.onUpdatePlatform(
    homeViewModel: HomeViewModel,
    settingsViewModel: SettingsViewModel,
    scrapingViewModel: ScrapingViewModel,
    platformWithDetails: PlatformWithDetails,
    displayName: String,
    emulatorPackage: String,
    coreName: String,
    playerUniqueId: String,
    aspectRatio: Float,
    backgroundUri: String?,
    logoUri: String?,
    iconUri: String?,
    backgroundMusicUri: String?,
    includeSubfolders: Boolean,
    displayPreference: String,
    updateOptions: PlatformUpdateOptions
) {
    // Named arguments keep the many same-typed String parameters and nullable URI parameters from
    // being matched by position. No dispatcher switch happens here, so the call runs on the
    // caller's context, and null URIs reach handlePlatformUpdate as null.
    handlePlatformUpdate(
        homeViewModel = homeViewModel,
        settingsViewModel = settingsViewModel,
        scrapingViewModel = scrapingViewModel,
        platformWithDetails = platformWithDetails,
        displayName = displayName,
        emulatorPackage = emulatorPackage,
        coreName = coreName,
        playerUniqueId = playerUniqueId,
        aspectRatio = aspectRatio,
        backgroundUri = backgroundUri,
        logoUri = logoUri,
        iconUri = iconUri,
        backgroundMusicUri = backgroundMusicUri,
        includeSubfolders = includeSubfolders,
        displayPreference = displayPreference,
        updateOptions = updateOptions
    )
}
