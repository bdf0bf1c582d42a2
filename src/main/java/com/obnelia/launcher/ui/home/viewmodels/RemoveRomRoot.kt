/*
 * Removes a ROM root by its normalized key from every place it is recorded, then refreshes the
 * root folder list and reports what the platform repository removed.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.settings.RomRootItem
import com.obnelia.launcher.utils.RomFolderDetector

internal suspend fun SettingsViewModel.removeRomRootOnIo(root: RomRootItem): RomRootRemoveResult {
    val rootKey = normalizedRootKey(root.treeUri)
    // Only folders detected as already granted are compared, each reduced to the same normalized
    // key as the root.
    val autoKeys = RomFolderDetector.detectAllRomFolders(appContext)
        .filterIsInstance<RomFolderDetector.DetectionResult.AlreadyGranted>()
        .map { it.uri.toString() }
        .map { normalizedRootKey(it) }
        .toSet()

    // A matching auto-detected root goes to ignoreAutoRoot, in addition to the removal of matching
    // user roots below.
    if (autoKeys.contains(rootKey)) {
        romRootsRepository.ignoreAutoRoot(root.treeUri)
    }

    val userMatches = romRootsRepository.userRoots.value.filter { normalizedRootKey(it) == rootKey }
    userMatches.forEach { romRootsRepository.removeUserRoot(it) }

    val removedItems = platformRepository.removeRomRootByKey(rootKey)
    // Runs after the repository removal so the refreshed folders reflect it.
    refreshRomRootFolders()
    return RomRootRemoveResult(removedItems)
}
