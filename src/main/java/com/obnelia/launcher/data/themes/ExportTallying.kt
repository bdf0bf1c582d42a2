package com.obnelia.launcher.data.themes

import androidx.documentfile.provider.DocumentFile
import com.obnelia.launcher.data.themes.SafThemeFileStore.Companion.ExportTally
import kotlin.jvm.internal.Ref

// Streams the export files into `dir`, passing `onFileWritten(index, total)` through to the
// writer, and records the resulting tally in `written`.
internal suspend fun SafThemeFileStore.tallyExportedFiles(
    dir: DocumentFile,
    written: Ref.ObjectRef<ExportTally?>,
    files: List<ExportFile>,
    onFileWritten: (index: Int, total: Int) -> Unit,
) {
    // The tally is stored before validation runs, so `written` holds it even when validation
    // throws.
    written.element = SafThemeFileStore.streamFilesInto(context.contentResolver, dir, files, onFileWritten)
    // Validate the staged theme once all files are written.
    validateStagedTheme(context.contentResolver, dir)
}
