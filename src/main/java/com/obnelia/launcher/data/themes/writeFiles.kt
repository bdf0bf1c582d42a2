/*
 * Writes the byte contents of a map into the staging directory through the companion helper.
 */
package com.obnelia.launcher.data.themes

import androidx.documentfile.provider.DocumentFile

internal fun SafThemeFileStore.writeFiles(stagingDir: DocumentFile, files: Map<String, ByteArray>) {
    SafThemeFileStore.writeFilesInto(context.contentResolver, stagingDir, files)
}
