/*
 * Reads storage figures on IO for each app-specific external files directory. Each readable
 * directory becomes a candidate carrying its path, removability and byte counts, and duplicate
 * paths are dropped. selectSystemStatsStorageVolumes then turns the candidates into the chosen
 * internal and external volumes.
 */
package com.obnelia.launcher.managers

import android.content.Context
import android.os.Environment
import android.os.StatFs

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class SystemStatsStorageSnapshotReader @Inject constructor(
    @ApplicationContext private val context: Context
) {
    suspend fun read(): SystemStatsSelectedStorageVolumes = withContext(Dispatchers.IO) {
        // getExternalFilesDirs can hold null entries for volumes that are not available; those are
        // dropped here.
        val candidates = context.getExternalFilesDirs(null)
            .filterNotNull()
            .mapNotNull { dir ->
                runCatching {
                    // A directory whose stats cannot be read is skipped through runCatching
                    // instead of failing the whole read.
                    val stat = StatFs(dir.absolutePath)
                    SystemStatsStorageCandidate(
                        path = dir.absolutePath,
                        isExternal = Environment.isExternalStorageRemovable(dir),
                        totalBytes = stat.totalBytes,
                        availableBytes = stat.availableBytes
                    )
                }.getOrNull()
            }
            .distinctBy { it.path }

        selectSystemStatsStorageVolumes(candidates)
    }
}
