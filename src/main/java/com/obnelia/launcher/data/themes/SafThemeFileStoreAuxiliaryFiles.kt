/*
 * Writes a map of relative paths and bytes into an existing theme directory on the IO dispatcher,
 * under that theme's mutex from installLocks. It can first delete one named subdirectory, and any
 * failure comes back as a failed Result.
 */
package com.obnelia.launcher.data.themes

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal suspend fun SafThemeFileStore.writeAuxiliaryFiles(
    files: Map<String, ByteArray>,
    themeId: String,
    replaceDir: String?,
): Result<Unit> =
    withContext(Dispatchers.IO) {
        if (files.isEmpty()) return@withContext Result.success(Unit)
        val lock = installLocks.computeIfAbsent(themeId) { Mutex() }
        lock.withLock {
            runCatching<Unit> {
                // A missing theme directory writes nothing but still yields success.
                themeDir(themeId, create = false)?.let { dir ->
                    if (replaceDir != null) {
                        dir.findFile(replaceDir)?.takeIf { it.isDirectory }
                            ?.let { SafThemeFileStore.deleteTree(it) }
                    }
                    SafThemeFileStore.writeFilesInto(context.contentResolver, dir, files)
                }
            }
        }
    }
