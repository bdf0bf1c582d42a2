@file:JvmName("StagedThemeArchiveKt")

package com.obnelia.launcher.data.themes

import java.io.File
import java.io.IOException

/**
 * Bounded ZIP extractor. Extracts `zip` into the empty `destination` directory, rejecting
 * ZIPs larger than the configured download limit.
 */
internal suspend fun extractThemeToDisk(
    zip: File,
    destination: File,
): StagedThemeArchive {
    // Size is checked on the compressed file before anything is extracted.
    if (zip.length() > ThemeTransferPolicy.maxDownloadBytes) throw IOException("Theme ZIP exceeds 100 MiB")
    // A non-empty staging directory is rejected so leftover files cannot mix with this extraction.
    require(destination.isDirectory && destination.list().isNullOrEmpty()) { "Theme staging must be empty" }
    return DiskThemeExtractor(destination).extract(zip)
}

internal fun ensureThemeDirectory(directory: File) {
    if (!directory.isDirectory && !directory.mkdirs()) throw IOException("Cannot create theme staging directory")
}

/**
 * Normalizes a ZIP entry without ever touching the filesystem: no rooted path, drive letter,
 * traversal segment, NUL byte, or unusable depth/length is admitted.
 */
internal fun safeThemeEntryPath(raw: String): String {
    // Backslashes count as separators, and empty or "." segments are dropped, so "a\\.//b" becomes
    // "a/b".
    val parts =
        raw
            .replace('\\', '/')
            .split('/')
            .filter { it.isNotEmpty() && it != "." }

    // Checked on the raw text because the split below drops the leading empty segment.
    if (raw.replace('\\', '/').startsWith('/')) throw IOException("Unsafe theme entry: $raw")
    if (parts.isEmpty()) throw IOException("Unsafe theme entry: $raw")
    if (raw.length > ThemeTransferPolicy.maxPathChars) throw IOException("Unsafe theme entry: $raw")
    // Rejecting ':' shuts out drive letters such as "C:". Depth counts segments after
    // normalization.
    if (!(parts.all { it != ".." && !it.contains(':') && '\u0000' !in it } && parts.size <= ThemeTransferPolicy.maxDepth)) {
        throw IOException("Unsafe theme entry: $raw")
    }
    return parts.joinToString("/")
}
