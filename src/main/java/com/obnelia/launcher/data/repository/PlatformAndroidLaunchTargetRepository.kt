/*
 * Exposes per-platform enable, disable and removal of Android launch targets by passing every call
 * straight to AndroidAppOverrideRepository. The stored state and its rules live in that
 * repository, and this class adds no caching or checks.
 */
package com.obnelia.launcher.data.repository

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PlatformAndroidLaunchTargetRepository @Inject constructor(
    private val androidAppOverrideRepository: AndroidAppOverrideRepository
) {
    /**
     * Keys are selection keys and values say whether each is enabled for the platform.
     */
    suspend fun getSelectionMap(platformId: String): Map<String, Boolean> {
        return androidAppOverrideRepository.getOverridesMap(platformId)
    }

    suspend fun getEnabledPlatformIdsForSelectionKey(selectionKey: String): List<String> {
        return androidAppOverrideRepository.getEnabledPlatformIdsForSelectionKey(selectionKey)
    }

    suspend fun setSelectionEnabled(
        platformId: String,
        selectionKey: String,
        isEnabled: Boolean
    ) {
        androidAppOverrideRepository.setAppEnabled(platformId, selectionKey, isEnabled)
    }

    suspend fun removeSelection(platformId: String, selectionKey: String) {
        androidAppOverrideRepository.removeOverride(platformId, selectionKey)
    }

    suspend fun deleteAllForPlatform(platformId: String) {
        androidAppOverrideRepository.deleteAllForPlatform(platformId)
    }

    /**
     * The package list names the apps still installed; which stored entries are removed is decided
     * by the delegate.
     */
    suspend fun cleanupUninstalledApps(platformId: String, installedPackageNames: List<String>) {
        androidAppOverrideRepository.cleanupUninstalledApps(platformId, installedPackageNames)
    }

    suspend fun cleanupUnavailableShortcuts(platformId: String, validShortcutKeys: List<String>) {
        androidAppOverrideRepository.cleanupUnavailableShortcuts(platformId, validShortcutKeys)
    }
}
