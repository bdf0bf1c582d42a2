package com.obnelia.launcher.data.scraping

import com.obnelia.launcher.data.PlatformAliases

/**
 * TheGamesDB Platform ID mappings
 * Based on the internal platform identifiers used in the ObneLia launcher
 */
object TheGamesDbPlatformIds {
    
    /**
     * Explicit entries always win: the alias step below only fills names this map doesn't already
     * have. Several names share one ID, e.g. "nes" and "famicom" both give 7.
     */
    private val platformToId = buildWithAliases(
        mapOf(
            // Nintendo
            "nes" to 7,
            "famicom" to 7,
            "snes" to 6,
            "superfamicom" to 6,
            "n64" to 3,
            "gamecube" to 2,
            "wii" to 9,
            "wiiu" to 38,
            "switch" to 4971,
            "gb" to 4,
            "gameboy" to 4,
            "gbc" to 41,
            "gba" to 5,
            "nds" to 8,
            "3ds" to 4912,
            "virtualboy" to 4918,
            
            // Sega
            "megadrive" to 36,
            "genesis" to 36,
            "mastersystem" to 35,
            "gamegear" to 20,
            "saturn" to 17,
            "dreamcast" to 16,
            "sega32x" to 33,
            "segacd" to 21,
            "sg1000" to 4949,
            
            // Sony
            "psx" to 10,
            "ps1" to 10,
            "playstation" to 10,
            "ps2" to 11,
            "ps3" to 12,
            "psp" to 13,
            "psvita" to 39,
            
            // Atari
            "atari2600" to 22,
            "atari5200" to 26,
            "atari7800" to 27,
            "atarilynx" to 4924,
            "atarijaguar" to 28,
            
            // NEC
            "pcengine" to 34,
            "turbografx16" to 34,
            "pcenginecd" to 4955,
            
            // SNK
            "neogeo" to 24,
            "neogeocd" to 4956,
            "ngp" to 4922,
            "ngpc" to 4923,
            
            // Microsoft
            "xbox" to 14,
            "xbox360" to 15,
            
            // Others
            "amiga" to 4911,
            "c64" to 40,
            "dos" to 1,
            "arcade" to 23,
            "mame" to 23,
            "3do" to 25,
            "colecovision" to 31,
            "intellivision" to 32,
            "vectrex" to 4939,
            "wonderswan" to 4925,
            "wonderswancolor" to 4926
        ),
        PlatformAliases.aliasMap
    )
    
    /**
     * Get TheGamesDB Platform ID for a given internal platform name
     * @param platformInternalName The internal platform name from the database
     * @return TheGamesDB Platform ID or null if not supported
     */
    fun getPlatformId(platformInternalName: String): Int? {
        // Keys are stored lowercase, so the lookup is case-insensitive; "SNES" and "snes" both
        // give 6.
        return platformToId[platformInternalName.lowercase()]
    }
    
    /**
     * Check if a platform is supported by TheGamesDB
     * @param platformInternalName The internal platform name
     * @return true if supported, false otherwise
     */
    fun isSupported(platformInternalName: String): Boolean {
        return platformInternalName.lowercase() in platformToId
    }
    
    /**
     * Get all supported platform internal names
     * @return Set of supported platform names
     */
    fun getSupportedPlatforms(): Set<String> {
        // Includes every alias name, so there are more names than distinct IDs.
        return platformToId.keys
    }
    
    /**
     * Returns a copy of base with each alias group added. A group takes its ID from its canonical
     * name, or else from the first member found in base.
     */
    private fun buildWithAliases(base: Map<String, Int>, aliases: Map<String, List<String>>): Map<String, Int> {
        val result = base.toMutableMap()
        // Groups are processed in map order. When two groups share a name, the first one processed
        // keeps it.
        aliases.forEach { (canonical, list) ->
            val canonicalKey = canonical.lowercase()
            // The canonical name goes first, so its own base ID has priority over any alias's ID.
            val candidates = listOf(canonicalKey) + list.map { it.lowercase() }
            // A group with no member in base adds nothing. Its names stay unsupported rather than
            // getting a guessed ID.
            val id = base[canonicalKey] ?: candidates.firstNotNullOfOrNull { base[it] } ?: return@forEach
            if (!result.containsKey(canonicalKey)) result[canonicalKey] = id
            // For example, a group listing "genesis" maps each unmapped name in it to 36. A name
            // already present keeps its existing ID.
            candidates.forEach { alias -> if (!result.containsKey(alias)) result[alias] = id }
        }
        return result
    }
}
