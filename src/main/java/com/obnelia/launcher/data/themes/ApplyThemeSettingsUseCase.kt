package com.obnelia.launcher.data.themes

/**
 * Builds a `lowercased alias -> id` map from `(internalName, id)` pairs, using
 * [aliasCandidates] to expand each internal name. Empty aliases are skipped and the first
 * mapping for an alias wins.
 */
internal fun buildInternalNameToIdMap(
    platforms: List<Pair<String, String>>,
    aliasCandidates: (internalName: String) -> List<String>,
): Map<String, String> {
    // LinkedHashMap keeps the aliases in the order they were first seen.
    val map = LinkedHashMap<String, String>()
    for ((internalName, skyscraperId) in platforms) {
        for (alias in aliasCandidates(internalName)) {
            // Lowercasing makes lookup case-insensitive, e.g. "SNES" and "snes" share one key.
            val key = alias.lowercase()
            if (key.isNotEmpty()) map.getOrPut(key) { skyscraperId }
        }
    }
    return map
}
