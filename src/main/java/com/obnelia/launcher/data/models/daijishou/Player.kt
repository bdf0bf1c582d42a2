package com.obnelia.launcher.data.models.daijishou

/**
 * Model class for player data from Daijishou config
 */
data class Player(
    val name: String,
    val uniqueId: String,
    val description: String? = null,
    val acceptedFilenameRegex: String,
    val amStartArguments: String,
    val killPackageProcesses: Boolean = false,
    val killPackageProcessesWarning: Boolean = true,
    val extra: String = ""
) {
    /**
     * Extract package name from am start arguments
     * Looks for patterns like: -n package.name/activity or -p package.name
     */
    val packageName: String? get() {
        // Try to extract from -n argument (explicit component)
        val nRegex = """-n\s+([^/\s]+)/""".toRegex()
        // The -n form is checked first, so when both -n and -p appear the component's package
        // wins. The group stops at '/' or whitespace, so "-n
        // com.retroarch/com.retroarch.browser.mainmenu.MainMenuActivity" gives "com.retroarch".
        val nMatch = nRegex.find(amStartArguments)
        if (nMatch != null) {
            return nMatch.groupValues[1]
        }
        
        // Try to extract from -p argument (package)
        val pRegex = """-p\s+(\S+)""".toRegex()
        // Takes the whole token after -p, up to the next whitespace.
        val pMatch = pRegex.find(amStartArguments)
        if (pMatch != null) {
            return pMatch.groupValues[1]
        }
        
        return null
    }
    
    /**
     * Extract supported file extensions from accepted filename regex
     * Converts regex pattern to a set of file extensions
     */
    val supportedExtensions: Set<String> get() {
        return extractExtensionsFromRegex(acceptedFilenameRegex)
    }
    
    /**
     * Check if this player is a RetroArch core
     */
    val isRetroArchCore: Boolean get() {
        val packageName = this.packageName ?: return false
        // Case-insensitive substring test, so any package name containing "retroarch" counts.
        return packageName.contains("retroarch", ignoreCase = true)
    }
    
    /**
     * Extract the core name from RetroArch arguments
     * For "RetroArch 80Rom" with "-n com.retroarch/com.retroarch.browser.mainmenu.MainMenuActivity -e LIBRETRO /data/data/.../cores/80Rom_libretro_android.so"
     * Returns "80Rom"
     */
    val retroArchCoreName: String? get() {
        if (!isRetroArchCore) return null
        
        // Try to extract from library path: /cores/{CORE_NAME}_libretro_android.so or /cores/{CORE_NAME}_libretro.so
        val libraryRegexes = listOf(
            """/cores/(.+?)_libretro_android\.so""".toRegex(),
            """/cores/(.+?)_libretro\.so""".toRegex()
        )
        // The lazy group stops at the first matching suffix, so "/cores/80Rom_libretro_android.so"
        // gives "80Rom". The first regex that yields a non-blank name wins.
        for (libraryRegex in libraryRegexes) {
            val coreName = libraryRegex.find(amStartArguments)?.groupValues?.getOrNull(1)
            if (!coreName.isNullOrBlank()) {
                return coreName
            }
        }
        
        // Alternative: extract from -e LIBRETRO argument if present
        // Format: -e LIBRETRO <core_name>
        val libretroRegex = """-e\s+LIBRETRO\s+(\S+)""".toRegex()
        val lib = libretroRegex.find(amStartArguments)?.groupValues?.getOrNull(1)
        // If it's a name (not a path), return it
        if (!lib.isNullOrBlank() && !lib.contains("/")) {
            return lib
        }
        
        return null
    }
    
    /**
     * Get display name with automatic cleanup for all platforms
     * Removes everything up to and including the first " - " in the name
     * Examples:
     * - "PSP - GET" -> "GET"
     * - "128s - MAME" -> "MAME"
     * - "GBA" -> "GBA" (unchanged)
     */
    val displayName: String
        get() {
            // Apply cleanup pattern to remove prefixes ending in " - "
            val hyphenPattern = " - "
            val firstHyphenIndex = name.indexOf(hyphenPattern)
            
            // Only if there's actually content after the hyphen pattern
            if (firstHyphenIndex > 0 && firstHyphenIndex < name.length - hyphenPattern.length) {
                return name.substring(firstHyphenIndex + hyphenPattern.length)
            }
            
            // Return original name if no pattern found or edge case
            return name
        }
    
    companion object {
        /**
         * Helper function to extract extensions from regex pattern
         * Parses patterns like "^(.*)(?:bin|cue|iso|img|...)$"
         */
        fun extractExtensionsFromRegex(regex: String): Set<String> {
            // Only a "(?:...)" group placed right before the final '$' is read. Its body cannot
            // contain ')'. Without such a group the result is empty. "^(.*)(?:bin|CUE|)$" gives
            // {"bin", "cue"}, because empty alternatives are dropped.
            val matchResult = """\(\?:([^)]+)\)\$""".toRegex().find(regex)
            if (matchResult != null) {
                val extensionsString = matchResult.groupValues[1]
                return extensionsString.split("|")
                    .map { it.lowercase().trim() }
                    .filter { it.isNotEmpty() }
                    .toSet()
            }
            return emptySet()
        }
    }
}
