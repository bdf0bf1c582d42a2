package com.obnelia.launcher.data.themes

import androidx.documentfile.provider.DocumentFile

/**
 * Writes an export-style file list into [stagingDir], reporting progress,
 * then validates the staged theme before reporting the finalizing phase.
 */
internal suspend fun SafThemeFileStore.installSourceFiles(
    files: List<ExportFile>,
    stagingDir: DocumentFile,
    onProgress: (ThemeTransferProgress) -> Unit,
) {
    // Report zero of N before any file is written, so progress starts even when the list is empty.
    onProgress(ThemeTransferProgress(ThemeTransferPhase.INSTALLING, 0L, files.size.toLong()))
    SafThemeFileStore.streamFilesInto(
        context.contentResolver,
        stagingDir,
        files,
    ) { completed, total ->
        onProgress(
            ThemeTransferProgress(
                phase = ThemeTransferPhase.INSTALLING,
                completed = completed.toLong(),
                total = total.toLong(),
            ),
        )
    }
    // The result is discarded; only a thrown failure matters, and it arrives before FINALIZING is
    // reported.
    validateStagedTheme(context.contentResolver, stagingDir)
    onProgress(ThemeTransferProgress(ThemeTransferPhase.FINALIZING))
}
