/*
 * Recursively copies a theme folder from one DocumentFile directory into another, skipping hidden
 * entries and macOS metadata. Each entry's prefixed path goes through safeThemeEntryPath and a
 * duplicate check before copying. The entry count and byte total live on the instance and build up
 * across all recursive calls, so both limits apply to the whole tree.
 */
package com.obnelia.launcher.data.themes

import android.content.ContentResolver
import androidx.documentfile.provider.DocumentFile
import java.io.IOException

internal class ThemeFolderCopier(private val resolver: ContentResolver) {
    /**
     * Bytes copied so far by every copyAsset call; it is never reset, so one instance covers one
     * tree.
     */
    private var total = 0L
    private var entries = 0

    suspend fun copyDirectory(from: DocumentFile, to: DocumentFile, prefix: String) {
        val names = mutableSetOf<String>()
        from.listFiles().forEach { file ->
            val name = file.name ?: throw IOException("Unnamed theme entry")
            // Hidden entries and macOS archive metadata are not part of the theme
            if (name.startsWith('.') || name == "__MACOSX") return@forEach
            val relative = validateName(prefix + name, names)
            if (file.isDirectory) {
                // Recursion extends the prefix, for example from "img/" to "img/icons/".
                copyDirectory(file, to.createDirectory(name) ?: throw IOException("Cannot create $relative"), "$relative/")
            } else {
                copyAsset(file, to, name)
            }
        }
    }

    private fun validateName(path: String, names: MutableSet<String>) =
        safeThemeEntryPath(path).also {
            if (!names.add(it)) throw IOException("Duplicate theme entry: $path")
            entries += 1
            if (entries > ThemeTransferPolicy.maxEntries) throw IOException("Too many theme entries")
        }

    private suspend fun copyAsset(source: DocumentFile, directory: DocumentFile, name: String) {
        val limit = if (name == "theme.json") ThemeTransferPolicy.maxManifestBytes else ThemeTransferPolicy.maxEntryBytes
        val expected = source.length()
        // The cap is the per-file limit or the remaining tree budget, whichever is smaller; with
        // 100 bytes left, a larger per-file limit still gives 100.
        val copied = createThemeFile(directory, name, source.type).let { out ->
            resolver.themeInput(source.uri).use { input ->
                resolver.themeOutput(out.uri).use { output ->
                    ThemeTransferPolicy.copy(input, output, minOf(limit, ThemeTransferPolicy.maxExpandedBytes - total))
                }
            }
        }
        // A length of zero skips the check, since DocumentFile reports zero when the size is
        // unknown.
        if (expected > 0L && copied != expected) throw IOException("Theme asset changed during import: $name")
        total += copied
    }
}
