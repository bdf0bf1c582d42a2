/*
 * Stores a picked ROM root URI as a user root, clears any ignore mark it has as an auto root, runs
 * detection on it, and creates a platform entry for each newly detected platform. It then
 * refreshes the root folder list and returns the counts and ids.
 */
package com.obnelia.launcher.ui.home.viewmodels

import android.net.Uri
import com.obnelia.launcher.data.repository.PlatformRepository

internal class AddRomRootAction(
    private val rootUri: Uri,
    private val viewModel: SettingsViewModel
) {
    suspend operator fun invoke(): RomRootAddResult {
        val rootUriValue = rootUri.toString()
        viewModel.romRootsRepository.addUserRoot(rootUriValue)
        // Uses the same URI string as addUserRoot, so a root ignored as an auto root is un-ignored
        // when the user adds it.
        viewModel.romRootsRepository.unignoreAutoRoot(rootUriValue)
        val detectionResult = viewModel.addRomRootUseCase(rootUri)
        // Only newPlatforms get a platform entry here, and updated platforms are just passed
        // through as updatedPlatformIds.
        val seededPlatformIds = detectionResult.newPlatforms.map { detectedPlatform ->
            val selectedPlayerId = viewModel.obneLiaConfigRepository.getBestPlayer(
                detectedPlatform.template.internalName,
                detectionResult.installedPackages
            )
            val selectedPlayer = selectedPlayerId?.let { viewModel.platformJsonRepository.getPlayer(it) }
            // The chosen player's package wins, the detected emulator app is the fallback, and
            // both may be null.
            val packageName = selectedPlayer?.packageName ?: detectedPlatform.emulatorApp?.packageName
            val libretroCoreName = selectedPlayer?.retroArchCoreName

            // The player id is stored only when getPlayer found a player, so an id that resolves
            // to nothing leaves primaryPlayerUniqueId null.
            viewModel.platformRepository.addPlatformWithFolderLocations(
                internalName = detectedPlatform.template.internalName,
                displayName = detectedPlatform.template.displayName,
                colorHex = detectedPlatform.template.defaultColorHex,
                primaryEmulatorPackage = packageName,
                coreName = libretroCoreName,
                primaryPlayerUniqueId = selectedPlayerId?.takeIf { selectedPlayer != null },
                romFolderLocations = detectedPlatform.romFolderLocations.map { location ->
                    PlatformRepository.RomFolderData(
                        parentTreeUri = location.parentTreeUri.toString(),
                        subfolderDocId = location.subfolderDocId
                    )
                },
                aspectRatio = 0.6666667f
            )
        }
        viewModel.refreshRomRootFolders()
        return RomRootAddResult(
            detectedPlatforms = detectionResult.allDetectedCount,
            newPlatformIds = seededPlatformIds,
            updatedPlatformIds = detectionResult.updatedPlatformIds
        )
    }
}
