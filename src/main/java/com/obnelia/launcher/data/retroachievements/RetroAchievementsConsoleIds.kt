package com.obnelia.launcher.data.retroachievements

import com.obnelia.launcher.data.PlatformAliases

/**
 * Static mapping from platform internal names to RetroAchievements console IDs.
 *
 * Platform aliases are taken from [PlatformAliases].
 */
object RetroAchievementsConsoleIds {
    // Canonical mapping from our internal system names to RetroAchievements IDs
    private val canonicalBase = mapOf(
        "megadrive" to 1,           // Mega Drive / Genesis
        "genesis" to 1,             // Same as megadrive
        "n64" to 2,
        "snes" to 3,                // Super Nintendo / Super Famicom
        "superfamicom" to 3,        // alias of snes
        "gb" to 4,
        "gameboy" to 4,             // alias of gb
        "gba" to 5,
        "gbc" to 6,                 // Game Boy Color
        "nes" to 7,
        "famicom" to 7,             // alias of nes
        "pcengine" to 8,            // PC Engine / TurboGrafx-16
        "turbografx16" to 8,            // alias of pcengine
        "segacd" to 9,
        "sega32x" to 10,
        "mastersystem" to 11,
        "psx" to 12,
        "ps1" to 12,                // alias of psx
        "playstation" to 12,        // alias of psx
        "atarilynx" to 13,
        "ngp" to 14,                // Neo Geo Pocket
        "ngpc" to 14,               // Neo Geo Pocket Color (same ID)
        "gamegear" to 15,
        "gamecube" to 16,
        "gc" to 16,                 // alias of gamecube
        "atarijaguar" to 17,
        "nds" to 18,                // Nintendo DS
        "wii" to 19,
        "ps2" to 21,
        "odyssey2" to 23,           // Magnavox Odyssey 2
        "atari2600" to 25,
        "dos" to 26,                // DOS games
        "pc" to 26,                 // alias of dos
        "arcade" to 27,             // Arcade (MAME/FBNeo)
        "mame" to 27,               // alias of arcade
        "fbneo" to 27,              // alias of arcade
        "neogeo" to 27,             // alias of arcade
        "virtualboy" to 28,
        "msx" to 29,
        "msx2" to 29,               // alias of msx
        "sg1000" to 33,
        "amstradcpc" to 37,
        "apple2" to 38,
        "saturn" to 39,
        "dreamcast" to 40,
        "psp" to 41,
        "3do" to 43,
        "colecovision" to 44,
        "intellivision" to 45,
        "vectrex" to 46,
        "pc88" to 47,
        "pcfx" to 49,
        "atari7800" to 51,
        "wonderswan" to 53,
        "wonderswancolor" to 53,    // alias of wonderswan
        "neogeocd" to 56,
        "channelf" to 57,           // Fairchild Channel F
        "supervision" to 63,        // Watara Supervision
        "x1" to 64,                 // Sharp X1
        "tic80" to 65,              // TIC-80
        "megaduck" to 69,           // Mega Duck/Cougar Boy
        "arduboy" to 71,
        "wasm4" to 72,              // WASM-4
        "atarijaguarcd" to 77,
        "jaguarcd" to 77,           // alias of atarijaguarcd
        "uzebox" to 80,
    )

    // Build the complete platform-to-console-ID map with all aliases
    private val platformToConsoleId: Map<String, Int> =
        buildWithAliases(canonicalBase, PlatformAliases.aliasMap)

    // Preferred internal name for each console ID: the first name in the canonical
    // map that carries that ID.
    private val consoleIdToPreferredPlatform: Map<Int, String> by lazy {
        val result = mutableMapOf<Int, String>()
        for ((name, id) in canonicalBase) {
            // putIfAbsent keeps the first name seen for each ID, and mapOf preserves insertion
            // order, so ID 1 resolves to "megadrive" rather than "genesis". Reordering
            // canonicalBase changes which name is preferred.
            result.putIfAbsent(id, name)
        }
        result
    }

    /**
     * Returns the canonical (preferred) internal platform name for a given RA console ID.
     * Returns null if the console ID is not recognised.
     */
    fun getPreferredPlatformForConsoleId(consoleId: Int): String? =
        consoleIdToPreferredPlatform[consoleId]

    /**
     * Get the RetroAchievements console ID for a given platform internal name.
     * Returns null if the platform is not supported by RetroAchievements.
     */
    fun getConsoleId(platformInternalName: String): Int? {
        // lowercase() is locale-invariant in Kotlin, so "SNES" finds "snes" on any device locale.
        // Keys that are not lowercase would never match here.
        return platformToConsoleId[platformInternalName.lowercase()]
    }

    /**
     * Check if a platform is supported by RetroAchievements.
     */
    fun isSupported(platformInternalName: String): Boolean {
        // Aliases count as supported too, since they are keys of the same map.
        return platformToConsoleId.containsKey(platformInternalName.lowercase())
    }

    /**
     * Get all supported platform names.
     */
    fun getSupportedPlatforms(): Set<String> = platformToConsoleId.keys

    /**
     * Build a platform-to-console-ID map that includes all aliases defined in [PlatformAliases].
     *
     * For each entry [key -> aliases] in [aliases]:
     *  1. Look up the console ID for [key] in [base] (canonical map).
     *  2. If not found in [base], fall back to the first alias that is found in [base];
     *     if none is, the entry is skipped.
     *  3. Register [key] and every alias in the result map unless already present.
     */
    private fun buildWithAliases(
        base: Map<String, Int>,
        aliases: Map<String, List<String>>,
    ): Map<String, Int> {
        // Starting from a copy of base means canonical entries always win; aliases below only fill
        // names that are still missing.
        val result = base.toMutableMap()
        for ((primaryRaw, aliasList) in aliases) {
            val primary = primaryRaw.lowercase()
            // Aliases are lowercased so they match the lowercased lookups in getConsoleId and
            // isSupported.
            val lowercaseAliases = aliasList.map { it.lowercase() }
            // Resolve the canonical key that exists in base
            val resolvedId = base[primary]
                ?: lowercaseAliases.firstNotNullOfOrNull { base[it] }
                ?: continue  // skip if still unresolved

            // Register the primary name if not already present
            if (primary !in result) result[primary] = resolvedId
            // Register every alias if not already present
            for (a in lowercaseAliases) {
                // First registration wins: if two alias entries list the same name with different
                // IDs, the iteration order of the alias map decides which ID it keeps.
                if (a !in result) result[a] = resolvedId
            }
        }
        return result
    }
}
