/*
 * Saves edits to a platform row through the controller while holding the controller's row mutex,
 * so saves made here never overlap one another or any other code that takes the same lock.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.models.PlatformLaunchSettings
import com.obnelia.launcher.data.models.PlatformWithDetails
import kotlinx.coroutines.sync.withLock

internal suspend fun updatePlatformRow(
    controller: PlatformCrudController,
    details: PlatformWithDetails,
    displayName: String,
    emulatorPackage: String,
    coreName: String,
    playerUniqueId: String,
    aspectRatio: Float,
    backgroundUri: String,
    logoUri: String,
    iconUri: String,
    backgroundMusicUri: String,
    includeSubfolders: Boolean,
    displayPreference: String,
    settings: PlatformLaunchSettings
) {
    // withLock suspends instead of blocking until the mutex is free, and it releases the mutex
    // even if the save throws.
    controller.platformRowMutex.withLock {
        // Arguments pass straight through, except that details and settings become
        // platformWithDetails and launchSettings.
        controller.persistPlatformUpdate(
            platformWithDetails = details,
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
            launchSettings = settings
        )
    }
}
