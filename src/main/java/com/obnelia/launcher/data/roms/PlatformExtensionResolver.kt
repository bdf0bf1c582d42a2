package com.obnelia.launcher.data.roms

/**
 * Pure-logic helpers for platform extension resolution.
 *
 * All functions take primitives as parameters, with no Android or Room
 * dependencies.
 */
object PlatformExtensionResolver {

    /**
     * Resolve the final set of ROM extensions to use for scanning a platform.
     *
     * Priority order:
     *   1. Both JSON and custom configs non-empty -> merge them.
     *   2. Only JSON non-empty -> use it.
     *   3. Only custom non-empty -> use it.
     *   4. Custom platform with nothing configured yet -> use all known
     *      extensions (superset).
     *   5. Otherwise -> fall back to hard-coded legacy extensions.
     *
     * @param jsonExtensions   Extensions from the JSON platform configuration.
     * @param customExtensions Extensions from the custom platform configuration.
     * @param isCustomPlatform Whether the platform was created by the user (not a built-in).
     * @param allKnownExtensions Lazy provider for all known extensions.
     * @param legacyExtensions  Lazy provider for hard-coded platform fallback extensions.
     */
    fun resolve(
        jsonExtensions: Set<String>,
        customExtensions: Set<String>,
        isCustomPlatform: Boolean,
        allKnownExtensions: () -> Set<String>,
        legacyExtensions: () -> List<String>
    ): List<String> {
        // Each provider is invoked only in its own branch, so the known-extension superset and the
        // legacy list are built only when needed.
        return when {
            // The union keeps the JSON entries first and adds only the custom extensions not
            // already present.
            jsonExtensions.isNotEmpty() && customExtensions.isNotEmpty() ->
                (jsonExtensions + customExtensions).toList()
            jsonExtensions.isNotEmpty() -> jsonExtensions.toList()
            customExtensions.isNotEmpty() -> customExtensions.toList()
            // This branch is reached only when both configured sets are empty.
            isCustomPlatform -> allKnownExtensions().toList()
            else -> legacyExtensions()
        }
    }

    /**
     * Parse a comma-separated extension CSV (e.g. "nes,unf") into a Set.
     * Handles null, blank, and whitespace-only input.
     */
    fun parseExtensionCsv(csv: String?): Set<String> {
        // Only null is rejected here. For " NES, ,unf " the blanks are dropped and the result is
        // {"nes", "unf"}.
        if (csv == null) return emptySet()
        return csv.split(",")
            .map { it.trim().lowercase() }
            .filter { it.isNotEmpty() }
            .toSet()
    }

    /**
     * Compute the effective set of default-excluded extensions.
     * User overrides (`userIncluded`) remove entries from the
     * base exclusion set.
     */
    fun effectiveExcludedExtensions(
        userExcluded: Set<String>,
        userIncluded: Set<String>
    ): Set<String> = userExcluded - userIncluded

    /**
     * Check whether a file should be excluded based on its extension.
     * Performs case-insensitive matching.
     */
    fun isExcludedByExtension(fileName: String, excludedExtensions: Set<String>): Boolean {
        if (excludedExtensions.isEmpty()) return false
        val nameLower = fileName.lowercase()
        // Only the file name is lowercased, so entries must already be lowercase and have no dot.
        // The added dot stops "z" from matching "game.7z". Multi-part entries such as "tar.gz"
        // also match.
        return excludedExtensions.any { ext -> nameLower.endsWith(".$ext") }
    }
}
