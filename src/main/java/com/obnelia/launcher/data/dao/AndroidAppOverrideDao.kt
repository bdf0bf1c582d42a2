/*
 * Reads and writes per-platform Android app override rows, identified by platformId plus
 * packageName. The packageName column holds an installed package name for ordinary rows and a
 * shortcut key for rows whose source is 'ANDROID_SHORTCUT'. That is why the pruning deletes split
 * on source and take separate lists of valid keys. Reads come either as a Flow that re-emits when
 * the table changes or as one-shot suspend lists.
 */
package com.obnelia.launcher.data.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.obnelia.launcher.data.entities.AndroidAppOverride
import kotlinx.coroutines.flow.Flow

@Dao
interface AndroidAppOverrideDao {
    @Query("SELECT * FROM android_app_override WHERE platformId = :platformId")
    fun getOverridesForPlatform(platformId: String): Flow<List<AndroidAppOverride>>

    @Query("SELECT * FROM android_app_override WHERE platformId = :platformId")
    suspend fun getOverridesForPlatformList(platformId: String): List<AndroidAppOverride>

    @Query("SELECT * FROM android_app_override")
    suspend fun getAllOverridesList(): List<AndroidAppOverride>

    @Upsert
    suspend fun upsert(override: AndroidAppOverride)

    /**
     * Removes one override whatever its source, so it also removes a shortcut row when given that
     * shortcut's key as packageName.
     */
    @Query("DELETE FROM android_app_override WHERE platformId = :platformId AND packageName = :packageName")
    suspend fun deleteOverride(platformId: String, packageName: String)

    @Query("DELETE FROM android_app_override WHERE platformId = :platformId")
    suspend fun deleteOverridesForPlatform(platformId: String)

    @Query("DELETE FROM android_app_override WHERE platformId = :platformId AND source = 'ANDROID_SHORTCUT'")
    suspend fun deleteAllShortcutOverrides(platformId: String)

    /**
     * Deletes only the platform's shortcut rows whose key is absent from validShortcutKeys; app
     * rows are left to the installed-package check below.
     */
    @Query("DELETE FROM android_app_override WHERE platformId = :platformId AND source = 'ANDROID_SHORTCUT' AND packageName NOT IN (:validShortcutKeys)")
    suspend fun deleteOverridesForUnavailableShortcuts(platformId: String, validShortcutKeys: List<String>)

    @Query("DELETE FROM android_app_override WHERE platformId = :platformId AND source != 'ANDROID_SHORTCUT' AND packageName NOT IN (:installedPackageNames)")
    suspend fun deleteOverridesForUninstalledApps(platformId: String, installedPackageNames: List<String>)

    @Query("SELECT * FROM android_app_override WHERE platformId = :platformId AND packageName = :packageName LIMIT 1")
    suspend fun getOverride(platformId: String, packageName: String): AndroidAppOverride?

    @Query("SELECT platformId FROM android_app_override WHERE packageName = :selectionKey AND source = 'ANDROID_SHORTCUT' AND enabled = 1")
    suspend fun getEnabledPlatformIdsForSelectionKey(selectionKey: String): List<String>
}
