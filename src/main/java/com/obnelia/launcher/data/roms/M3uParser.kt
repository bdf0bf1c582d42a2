package com.obnelia.launcher.data.roms

/**
 * Parses M3U playlist files to detect disc files for multi-file ROMs.
 * 
 * M3U format is a simple text file with one file path per line.
 * Comments start with '#'. Paths can be absolute or relative.
 */
object M3uParser {
    /**
     * Parses M3U content and returns a list of referenced filenames.
     *
     * Filters out:
     * - Comment lines (starting with '#')
     * - Empty lines
     * - Directory-only paths
     *
     * Extracts just the filename from paths (no directory components).
     */
    fun parseM3uContent(content: String): List<String> {
        return content.lineSequence()
            .map { it.trim() }
            .filter { line -> line.isNotEmpty() && !line.startsWith('#') }
            .map { it.extractFilename() }
            .filter { it.isNotEmpty() }
            .toList()
    }

    private fun String.extractFilename(): String {
        // Taking the later of either separator handles both Unix and Windows paths, e.g. "CD\\Game
        // (Disc 1).cue" gives "Game (Disc 1).cue". A path ending in a separator yields "", which
        // the caller drops.
        val lastSlash = maxOf(lastIndexOf('/'), lastIndexOf('\\'))
        return if (lastSlash >= 0) substring(lastSlash + 1) else this
    }

    /**
     * Given a list of file names referenced in an M3U and the actual files
     * available in the ROM's directory, returns the matching files.
     */
    fun resolveDiscFiles(
        referencedFiles: List<String>,
        allFilesInFolder: List<String>
    ): List<String> {
        // If folder names differ only by case, the last one listed wins the case-insensitive
        // lookup.
        val folderFilesByLower = allFilesInFolder.associateBy { it.lowercase() }
        return referencedFiles.mapNotNull { ref ->
            when {
                // An exact match is tried first, so it beats a case-folded one. References with no
                // file are dropped, and playlist order is kept.
                ref in allFilesInFolder -> ref
                else -> folderFilesByLower[ref.lowercase()]
            }
        }
    }

    fun isM3uFile(filename: String): Boolean {
        val lower = filename.lowercase()
        return lower.endsWith(".m3u") || lower.endsWith(".m3u8")
    }
}
