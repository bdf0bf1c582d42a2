package com.obnelia.launcher.data.themes

import android.content.ContentResolver
import androidx.documentfile.provider.DocumentFile

/**
 * Moves the complete staging tree into place, preserving the previous tree until [commit] succeeds.
 * If the commit fails, best-effort rollback removes this import's tree and restores that backup.
 */
internal suspend fun SafThemeFileStore.Companion.swapAndCommit(
    resolver: ContentResolver,
    themesDir: DocumentFile,
    finalDirName: String,
    stagingDir: DocumentFile,
    preserveRelativePaths: Set<String>,
    commit: suspend () -> Unit,
) {
    swapStagingIntoPlace(
        resolver = resolver,
        themesDir = themesDir,
        finalDirName = finalDirName,
        stagingDir = stagingDir,
        preserveRelativePaths = preserveRelativePaths,
        writeMarker = true,
    )
    try {
        commit()
    } catch (failure: Throwable) {
        // Delete this import's tree first so the backup can be restored under the same final name.
        themesDir.findFile(finalDirName)?.deleteTree()
        restoreThemeBackup(resolver, themesDir, finalDirName)
        throw failure
    }
    // Reached only after commit succeeds, so the backup is no longer needed.
    themesDir.findFile("$finalDirName.bak")?.deleteTree()
}
