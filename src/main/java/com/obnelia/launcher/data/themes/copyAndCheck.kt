/*
 * Copies a theme folder into staging, then re-validates the staged copy against the manifest that
 * was parsed before copying.
 */
package com.obnelia.launcher.data.themes

import androidx.documentfile.provider.DocumentFile
import com.obnelia.launcher.domain.theme.ParsedTheme
import java.io.IOException

internal suspend fun SafThemeFileStore.copyAndCheck(
    source: DocumentFile,
    parsed: ParsedTheme,
    stagingDir: DocumentFile,
) {
    copyThemeFolder(context.contentResolver, source, stagingDir)
    val stagedParsed = validateStagedTheme(context.contentResolver, stagingDir)
    // If the staged manifest differs from the earlier parse, this throws instead of returning.
    if (stagedParsed != parsed) throw IOException("Theme manifest changed during import")
}
