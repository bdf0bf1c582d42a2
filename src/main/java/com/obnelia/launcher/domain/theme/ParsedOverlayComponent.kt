package com.obnelia.launcher.domain.theme

/**
 * The overlay component extracted from a theme pack: overlay entries per platform.
 *
 * `entriesFor` / `entryFor` lowercase the platform name on read.
 */
data class ParsedOverlayComponent(
    val platforms: Map<String, List<ParsedOverlayEntry>>,
) {
    /**
     * Only the argument is lowercased, so keys in platforms must already be lowercase or they
     * never match. An unknown platform gives an empty list.
     */
    fun entriesFor(platformInternalName: String): List<ParsedOverlayEntry> =
        platforms[platformInternalName.lowercase()].orEmpty()

    /**
     * The default entry: the entry flagged [ParsedOverlayEntry.isDefault], else
     * the first one.
     */
    fun entryFor(platformInternalName: String): ParsedOverlayEntry? {
        val entries = entriesFor(platformInternalName)
        // An empty list gives null.
        return entries.firstOrNull { it.isDefault } ?: entries.firstOrNull()
    }
}
