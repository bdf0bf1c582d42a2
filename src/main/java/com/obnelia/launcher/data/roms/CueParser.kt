/*
 * Extracts the data file names from the FILE lines of CUE sheet text, keeping only the first
 * spelling of each name when names differ only in case.
 */
package com.obnelia.launcher.data.roms

object CueParser {
    private val quotedFilePattern = Regex(
        pattern = "^\\s*FILE\\s+\"([^\"]+)\"\\s+\\S+.*$",
        option = RegexOption.IGNORE_CASE
    )

    /**
     * For unquoted names the lazy group stops before the known type word that ends the line, so
     * "FILE Disc 1.bin BINARY" yields "Disc 1.bin".
     */
    private val unquotedFilePattern = Regex(
        pattern = "^\\s*FILE\\s+(.+?)\\s+(BINARY|MOTOROLA|AIFF|WAVE|MP3)(?:\\s+.*)?$",
        option = RegexOption.IGNORE_CASE
    )

    fun parseCueContent(content: String): List<String> {
        return content.lineSequence()
            .mapNotNull { line ->
                val trimmed = line.trim()
                if (trimmed.isEmpty()) return@mapNotNull null

                val quotedMatch = quotedFilePattern.matchEntire(trimmed)
                if (quotedMatch != null) {
                    return@mapNotNull extractFilename(quotedMatch.groupValues.getOrNull(1).orEmpty())
                }

                val unquotedMatch = unquotedFilePattern.matchEntire(trimmed)
                unquotedMatch?.groupValues?.getOrNull(1)?.let(::extractFilename)
            }
            .filter { it.isNotEmpty() }
            .distinctBy { it.lowercase() }
            .toList()
    }

    fun isCueFile(filename: String): Boolean =
        filename.endsWith(".cue", ignoreCase = true)

    /**
     * Strips any folder part, splitting on either slash style, so "CD\track01.bin" becomes
     * "track01.bin".
     */
    private fun extractFilename(path: String): String {
        val slash = maxOf(path.lastIndexOf('/'), path.lastIndexOf('\\'))
        return if (slash >= 0) path.substring(slash + 1) else path
    }
}
