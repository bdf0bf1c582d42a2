/*
 * Adds a folder the user picked as a ROM root, unless it is already known. It compares keys from
 * normalizedFolderKey against the saved user roots and any auto-detected folders that are already
 * granted and not ignored. On a match it only posts a toast on the main thread. Otherwise it sets
 * isDetectingPlatforms, saves the root, runs addRomRootUseCase and hands the result to
 * showRomRootToasts. The busy flag is cleared in finally, whether the addition succeeds or fails.
 */
package com.obnelia.launcher.managers

import android.net.Uri
import android.util.Log
import com.obnelia.launcher.R
import com.obnelia.launcher.utils.RomFolderDetector
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

/** Registers a newly added ROM root and detects the platforms it exposes, unless the root is already known. */
internal suspend fun SetupCoordinator.runPlatformDetection(rootUri: Uri) {
    // Every URI goes through the same normalizedFolderKey call with a null second argument, so
    // both sides of each comparison are keyed the same way.
    val uriKey = RomFolderDetector.normalizedFolderKey(rootUri.toString(), null)
    val existingRoots = romRootsRepository.userRoots.value
    val ignoredRoots = romRootsRepository.ignoredAutoRoots.value
    val ignoredKeys = ignoredRoots
        .map { RomFolderDetector.normalizedFolderKey(it, null) }
        .toSet()
    val detectionResults = RomFolderDetector.detectAllRomFolders(context)
    // An ignored auto-detected folder is left out of the known set, so the user can add it again
    // here.
    val autoDetectedRoots = detectionResults
        .filterIsInstance<RomFolderDetector.DetectionResult.AlreadyGranted>()
        .map { it.uri }
        .filter { RomFolderDetector.normalizedFolderKey(it.toString(), null) !in ignoredKeys }
    val existingUriKeys = (existingRoots + autoDetectedRoots.map { it.toString() })
        .map { RomFolderDetector.normalizedFolderKey(it, null) }
        .toSet()
    // Returning here happens before the busy flag is set, so there is nothing to reset.
    if (uriKey in existingUriKeys) {
        withContext(Dispatchers.Main) {
            notifyRootAlreadyKnown()
        }
        return
    }

    _setupState.update { it.copy(isDetectingPlatforms = true) }

    try {
        romRootsRepository.addUserRoot(rootUri.toString())
        // The root can come from the ignored list, so it is taken off that list once the user adds
        // it.
        romRootsRepository.unignoreAutoRoot(rootUri.toString())
        if (!setupRepository.hasShownRomFolderSetup()) {
            setupRepository.markRomFolderSetupShown()
        }
        val result = addRomRootUseCase(rootUri)
        if (result.updatedPlatformIds.isNotEmpty()) {
            _platformFoldersUpdatedEvents.tryEmit(PlatformFoldersUpdatedEvent(result.updatedPlatformIds))
        }
        withContext(Dispatchers.Main) {
            showRomRootToasts(result)
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine still cancels, because the generic catch below
        // would otherwise swallow it.
        throw e
    } catch (e: Exception) {
        Log.e("SetupCoordinator", "Error detecting platforms for new root", e)
        // Unlike the success toasts, this one is emitted without switching to Main.
        _toastMessages.tryEmit(context.getString(R.string.error_detecting_platforms, e.message))
    } finally {
        _setupState.update { it.copy(isDetectingPlatforms = false) }
    }
}

/** The chosen folder is already one of the library's roots. */
private fun SetupCoordinator.notifyRootAlreadyKnown() {
    _toastMessages.tryEmit(context.getString(R.string.settings_rom_root_already_added))
}
