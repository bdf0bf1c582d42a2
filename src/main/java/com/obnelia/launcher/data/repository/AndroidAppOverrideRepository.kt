/*
 * Keeps per-platform, per-package enabled/disabled overrides through AndroidAppOverrideDao. They
 * can be read as a Flow, as a one-shot map from package to flag, or as the platform ids for a
 * selection key. Each write is an upsert with a fresh timestamp, and the two cleanup methods drop
 * overrides whose app or shortcut no longer exists.
 */
package com.obnelia.launcher.data.repository

import com.obnelia.launcher.data.dao.AndroidAppOverrideDao
import com.obnelia.launcher.data.entities.AndroidAppOverride
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

@Singleton
class AndroidAppOverrideRepository @Inject constructor(
    private val androidAppOverrideDao: AndroidAppOverrideDao
) {

    fun getOverridesForPlatform(platformId: String): Flow<List<AndroidAppOverride>> {
        return androidAppOverrideDao.getOverridesForPlatform(platformId)
    }

    suspend fun getOverridesMap(platformId: String): Map<String, Boolean> {
        val overrides = androidAppOverrideDao.getOverridesForPlatformList(platformId)
        // If two rows share a package name, associate keeps the later one's flag.
        return overrides.associate { it.packageName to it.isEnabled }
    }

    suspend fun getEnabledPlatformIdsForSelectionKey(selectionKey: String): List<String> {
        // distinct removes repeated ids so each platform is listed once, in first-seen order.
        return androidAppOverrideDao.getEnabledPlatformIdsForSelectionKey(selectionKey).distinct()
    }

    suspend fun setAppEnabled(platformId: String, packageName: String, isEnabled: Boolean) {
        // overriddenAt is stamped with wall-clock time on each write.
        val override = AndroidAppOverride(
            platformId = platformId,
            packageName = packageName,
            isEnabled = isEnabled,
            overriddenAt = System.currentTimeMillis()
        )
        androidAppOverrideDao.upsert(override)
    }

    suspend fun removeOverride(platformId: String, packageName: String) {
        androidAppOverrideDao.deleteOverride(platformId, packageName)
    }

    suspend fun deleteAllForPlatform(platformId: String) {
        androidAppOverrideDao.deleteOverridesForPlatform(platformId)
    }

    suspend fun cleanupUninstalledApps(platformId: String, installedPackageNames: List<String>) {
        // An empty installed list returns without deleting, so an empty package scan never wipes
        // the platform's overrides.
        if (installedPackageNames.isEmpty()) return
        androidAppOverrideDao.deleteOverridesForUninstalledApps(platformId, installedPackageNames)
    }

    suspend fun cleanupUnavailableShortcuts(platformId: String, validShortcutKeys: List<String>) {
        // Unlike the app cleanup, an empty key list means no shortcut is valid, so every shortcut
        // override for the platform is deleted.
        if (validShortcutKeys.isEmpty()) {
            androidAppOverrideDao.deleteAllShortcutOverrides(platformId)
        } else {
            androidAppOverrideDao.deleteOverridesForUnavailableShortcuts(platformId, validShortcutKeys)
        }
    }
}
