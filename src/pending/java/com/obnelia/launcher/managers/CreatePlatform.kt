/*
 * Saves one detected platform, then moves setup on to the next platform. It turns the platform's
 * ROM folder locations into repository records and picks a player from the emulators found
 * installed on the device. It then stores the platform with those folders and emits a created
 * event. Any exception is logged and shown as a toast, and platform-setup failure recovery then
 * runs on the main thread.
 */
package com.obnelia.launcher.managers

import android.util.Log
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.ui.home.detectInstalledEmulators
import com.obnelia.launcher.utils.PlatformDetector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun SetupCoordinator.createPlatform(platform: PlatformDetector.DetectedPlatform) {
    try {
        // Each tree URI is stored as a string next to its subfolder document ID.
        val romFolders = platform.romFolderLocations.map { location ->
            PlatformRepository.RomFolderData(
                parentTreeUri = location.parentTreeUri.toString(),
                subfolderDocId = location.subfolderDocId
            )
        }
        val pm = context.packageManager
        val installedEmulators = detectInstalledEmulators(
            packageManager = pm,
            platformJsonRepository = platformJsonRepository,
            emulatorRepository = emulatorRepository
        ).filter { it.installed }
        // Only packages of emulators reported as installed are offered when the best player is
        // chosen.
        val installedPackages = installedEmulators.map { it.packageName }.toSet()
        val bestPlayer = obneLiaConfigRepository.getBestPlayer(
            platform.template.internalName,
            installedPackages
        )
        val playerInfo = bestPlayer?.let { platformJsonRepository.getPlayer(it) }
        // Prefer the configured player's package, otherwise fall back to the detected EmulatorApp.
        val packageName = playerInfo?.packageName ?: platform.emulatorApp?.packageName
        val retroArchCoreName = playerInfo?.retroArchCoreName

        val platformId = platformRepository.addPlatformWithFolderLocations(
            internalName = platform.template.internalName,
            displayName = platform.template.displayName,
            defaultColorHex = platform.template.defaultColorHex,
            packageName = packageName,
            retroArchCoreName = retroArchCoreName,
            bestPlayer = if (playerInfo != null) bestPlayer else null,
            romFolders = romFolders,
            accentAlpha = 0.6666667f
        )

        // The event goes out before the advance, and isDs is always false for platforms created
        // here.
        _platformCreatedEvents.tryEmit(PlatformCreatedEvent(platformId, isDs = false))

        // Advance to the next platform on the main thread
        withContext(Dispatchers.Main) {
            advanceToNextPlatform()
        }

    } catch (e: Exception) {
        Log.e("SetupCoordinator", "Error creating platform", e)
        _toastMessages.tryEmit("Error creating platform: ${e.message}")
        withContext(Dispatchers.Main) {
            recoverFromPlatformSetupFailure()
        }
    }
}
