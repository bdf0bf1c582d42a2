package com.obnelia.launcher.data.themes

import androidx.documentfile.provider.DocumentFile

/**
 * Copies a SAF theme folder into the staging directory using [copyTree].
 */
internal fun SafThemeFileStore.copyFolderInto(source: DocumentFile, destination: DocumentFile) {
    // The source folder is copied as the root document.
    SafThemeFileStore.copyTree(context.contentResolver, source, destination, isRootDocument = true)
}
