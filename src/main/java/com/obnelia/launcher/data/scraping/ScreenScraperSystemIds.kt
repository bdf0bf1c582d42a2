package com.obnelia.launcher.data.scraping

import com.obnelia.launcher.data.PlatformAliases

/**
 * Maps platform internal names to ScreenScraper.fr system IDs.
 *
 * The mapping also includes common aliases so users don't need
 * to match ScreenScraper's exact platform names.
 */
object ScreenScraperSystemIds {

    /**
     * Keys must be lowercase, because lookups lowercase their input. Hand-written entries always
     * win over alias-derived ones.
     */
    private val platformToSystemId: Map<String, Int> = buildWithAliases(
        mapOf(
            // === Sega Consoles ===
            "megadrive" to 1,
            "genesis" to 1,
            "mastersystem" to 2,
            "gamegear" to 21,
            "saturn" to 22,
            "dreamcast" to 23,
            "sega32x" to 19,
            "segacd" to 20,
            "sg1000" to 109,

            // === Nintendo Consoles ===
            "nes" to 3,
            "famicom" to 3,
            "snes" to 4,
            "superfamicom" to 4,
            "n64" to 14,
            "gamecube" to 13,
            "gc" to 13,
            "wii" to 16,
            "wiiu" to 18,
            "switch" to 225,
            "gb" to 9,
            "gameboy" to 9,
            "gbc" to 10,
            "gba" to 12,
            "nds" to 15,
            "3ds" to 17,
            "virtualboy" to 11,
            "pokemini" to 211,

            // === Sony Consoles ===
            "psx" to 57,
            "ps1" to 57,
            "playstation" to 57,
            "ps2" to 58,
            "ps3" to 59,
            "psp" to 61,
            "psvita" to 62,

            // === Atari Consoles ===
            "atari2600" to 26,
            "atari5200" to 40,
            "atari7800" to 41,
            "atarilynx" to 28,
            "atarijaguar" to 27,
            "atarist" to 42,

            // === Other consoles ===
            "pcengine" to 31,
            "turbografx16" to 31,
            "pcenginecd" to 114,
            "supergrafx" to 105,
            "pcfx" to 72,
            "neogeo" to 142,
            "neogeocd" to 70,
            "ngp" to 25,
            "ngpc" to 82,
            "xbox" to 32,
            "xbox360" to 33,

            // === Computers ===
            "amiga" to 64,
            "c64" to 66,
            "msx" to 113,
            "msx2" to 116,
            "zxspectrum" to 76,
            "amstradcpc" to 65,
            "dos" to 135,
            "pc98" to 208,
            "x68000" to 79,
            "fmtowns" to 253,

            // === Arcade ===
            "arcade" to 75,
            "mame" to 75,
            "fbneo" to 75,
            "cps1" to 6,
            "cps2" to 7,
            "cps3" to 8,
            "naomi" to 56,

            // === Handhelds ===
            "wonderswan" to 45,
            "wonderswancolor" to 46,

            // === Other ===
            "3do" to 29,
            "channelf" to 80,
            "colecovision" to 48,
            "intellivision" to 115,
            "odyssey2" to 104,
            "vectrex" to 102,
        ),
        PlatformAliases.aliasMap
    )

    /**
     * Lookup ignores case; returns null when neither a base key nor a registered alias matches.
     */
    fun getSystemId(platformInternalName: String): Int? {
        val name = platformInternalName.lowercase()
        return platformToSystemId[name]
    }

    fun isSupported(platformInternalName: String): Boolean {
        return platformToSystemId.containsKey(platformInternalName.lowercase())
    }

    /**
     * Returns a list of (name, id) pairs sorted by name.
     * Each system ID appears only once, using the shortest platform name
     * as the canonical name.
     */
    fun getAllSystemEntries(): List<Pair<String, Int>> {
        // Group names by system ID, pick the shortest name as canonical
        val grouped = LinkedHashMap<Int, MutableList<String>>()
        // Iteration follows insertion order: base entries first, then aliases in the order
        // PlatformAliases yields them.
        for ((name, id) in platformToSystemId) {
            grouped.getOrPut(id) { mutableListOf() }.add(name)
        }
        return grouped.map { (id, names) ->
            val canonical = names.minByOrNull { it.length } ?: names.first()
            canonical to id
        }.sortedBy { it.first }
    }

    /**
     * Expands the platform->SystemId map with all aliases from PlatformAliases.
     * Existing entries are never overwritten.
     */
    private fun buildWithAliases(
        base: Map<String, Int>,
        aliases: Map<String, List<String>>
    ): Map<String, Int> {
        val result = base.toMutableMap()
        // When two canonicals share an alias, the first one processed keeps it, since later writes
        // are skipped.
        for ((canonical, aliasList) in aliases) {
            val canonicalLower = canonical.lowercase()
            val aliasListLower = aliasList.map { it.lowercase() }
            // Find the system ID for this canonical name (direct or via sub-alias)
            val systemId = base[canonicalLower]
                ?: aliasListLower.firstNotNullOfOrNull { base[it] }
                ?: continue
            // Register the canonical as a key
            if (!result.containsKey(canonicalLower)) {
                result[canonicalLower] = systemId
            }
            // Register each alias
            for (alias in aliasListLower) {
                if (!result.containsKey(alias)) {
                    result[alias] = systemId
                }
            }
        }
        return result
    }

    /**
     * Get all supported platform internal names.
     */
    fun getSupportedPlatforms(): Set<String> = platformToSystemId.keys
}
