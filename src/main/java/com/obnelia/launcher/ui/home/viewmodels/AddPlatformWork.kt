/*
 * Saves a new platform with its folder locations and, when the image manager finds them, an
 * existing background, logo and icon. It then switches to the controller's main dispatcher. There
 * it syncs Android games, rescans ROM folders, or just finishes. Errors are logged, and onComplete
 * is still called.
 */
package com.obnelia.launcher.ui.home.viewmodels

import android.util.Log
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.managers.PlatformImageManager
import com.obnelia.launcher.utils.RomFolderDetector
import kotlinx.coroutines.withContext

private suspend fun addPlatformWork(
    internalName: String,
    romFolders: List<RomFolderDetector.RomFolderInfo>,
    controller: PlatformCrudController,
    displayName: String,
    colorHex: String,
    emulatorPackage: String,
    coreName: String,
    aspectRatio: Float,
    onComplete: () -> Unit
) {
    try {
        // The internal name "android" marks a native Android platform, which is stored with no
        // emulator package and no ROM folder locations.
        val isAndroid = internalName == "android"
        // Each detected folder becomes its tree URI as a string plus its subfolder document id.
        val folderData = romFolders.map { folder ->
            PlatformRepository.RomFolderData(folder.parentTreeUri.toString(), folder.subfolderDocId)
        }
        // The returned platformId keys the media updates and the ROM refresh below.
        val platformId = controller.platformRepository.addPlatformWithFolderLocations(
            internalName = internalName,
            displayName = displayName,
            colorHex = colorHex,
            primaryEmulatorPackage = if (isAndroid) null else emulatorPackage,
            coreName = coreName,
            romFolderLocations = if (isAndroid) emptyList() else folderData,
            aspectRatio = aspectRatio,
            isNativeAndroid = isAndroid
        )

        // Discover existing media for this platform using shared manager
        controller.platformImageManager.findBackgroundForPlatform(internalName)?.let { bg ->
            Log.d("PlatformCrudController", "Discovered existing background for $internalName")
            controller.platformRepository.updatePlatformBackground(platformId, bg)
        }
        controller.platformImageManager.findLogoForPlatform(internalName)?.let { logo ->
            Log.d("PlatformCrudController", "Discovered existing logo for $internalName")
            controller.platformRepository.updatePlatformLogo(platformId, logo)
        }
        controller.platformImageManager.findIconForPlatform(internalName)?.let { icon ->
            Log.d("PlatformCrudController", "Discovered existing icon for $internalName")
            controller.platformRepository.updatePlatformIcon(platformId, icon)
        }

        // The follow-up work and the callback run on the controller's main dispatcher.
        withContext(controller.mainDispatcher) {
            if (isAndroid) {
                controller.syncAndroidGames()
                onComplete()
            } else if (romFolders.isNotEmpty()) {
                // Here onComplete is passed to the refresh instead of being called directly.
                controller.refreshPlatformRoms(platformId, onComplete)
            } else {
                onComplete()
            }
        }
    } catch (e: Exception) {
        // On any exception above, the error is logged and onComplete is still called on the main
        // dispatcher.
        Log.e("PlatformCrudController", "Error adding platform", e)
        withContext(controller.mainDispatcher) {
            onComplete()
        }
    }
}
