package com.obnelia.launcher.data.scraping.util

/**
 * Normalizes ROM/game names between the filenames on disk (which carry region tags),
 * the media filenames stored in the source directory, and the provider lookup query.
 *
 * Single source of truth for:
 * - sanitizing a name for safe use as a filename,
 * - sanitizing a name for case-insensitive filename comparison,
 * - normalizing a filename for provider lookup (parenthetical tags stripped),
 * - deriving a ROM's base name (Android app name vs. file name without extension).
 */
object MediaNameNormalizer {
    // Filesystem-unsafe characters
    private val invalidFileChars = Regex("[|\\\\?*<\":>/]")

    // Filesystem-unsafe characters plus "," for lookup comparisons
    private val invalidLookupChars = Regex("[|\\\\?*<\":>/,]")

    // Parenthetical content such as region/version tags
    private val parentheticalContent = Regex("\\([^)]*\\)")

    private val whitespace = Regex("\\s+")

    /**
     * Sanitizes a name for use as a filename (e.g. a cover image named after the game).
     */
    fun sanitizeForFilename(raw: String): String = raw.replace(invalidFileChars, "_")

    /**
     * Sanitizes a name and lowercases it, for case-insensitive filename comparisons.
     */
    fun sanitizeForLookup(raw: String): String =
        raw.replace(invalidFileChars, "_").lowercase()

    /**
     * Normalizes a filename for provider lookup by stripping parenthetical content
     * (e.g. "(USA)", "(Rev 1)"), removing filesystem-unsafe characters and commas, and
     * collapsing whitespace. This strips region tags so name matching stays robust
     * regardless of region.
     */
    fun normalizeForLookup(raw: String): String {
        // Tags are removed before characters are stripped. So "Zelda: Link (USA) (Rev 1)" becomes
        // "zelda link". Each tag ends at its first ")", and square brackets are kept.
        val withoutTags = raw.replace(parentheticalContent, "")
        return withoutTags
            .replace(invalidLookupChars, "")
            .replace(whitespace, " ")
            .trim()
            .lowercase()
    }

    /**
     * Derives the ROM base name used to look up its scraped media.
     * - Native Android: the trimmed display name, falling back to the file name.
     * - Emulated: the file name without its extension, falling back to the file name.
     */
    fun deriveRomBaseName(
        displayName: String,
        fileName: String,
        isNativeAndroid: Boolean,
    ): String {
        return if (isNativeAndroid) {
            // A blank display name falls back to the file name.
            displayName.trim().takeIf { it.isNotEmpty() } ?: fileName
        } else {
            // With no dot, this returns the whole name unchanged. "a.b.nes" gives "a.b".
            val stripped = fileName.substringBeforeLast(".")
            // A name that is only an extension, such as ".nes", leaves an empty result, so the
            // full file name is kept instead.
            stripped.takeIf { it.isNotEmpty() && it != fileName } ?: fileName
        }
    }
}
