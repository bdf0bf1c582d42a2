package com.obnelia.launcher.data.scraping

import com.obnelia.launcher.data.PlatformAliases

/**
 * Maps library platform names to IGDB platform IDs.
 */
object IgdbPlatformIds {
    /**
     * All keys are lowercase and lookups lowercase their input, so "SNES" resolves to 19. Several
     * names intentionally share an id: gb/gameboy give 33, psx/ps1/playstation give 7, and
     * arcade/mame give 52.
     */
    private val platformToId: Map<String, Int> =
        // Build the base table first, then expand with PlatformAliases so every alias
        // name resolves to the same IGDB id as its base name.
        buildWithAliases(
            baseMap =
                mapOf(
                    // Nintendo
                    "nes" to 18,
                    "famicom" to 99,
                    "snes" to 19,
                    "superfamicom" to 58,
                    "n64" to 4,
                    "gamecube" to 21,
                    "wii" to 5,
                    "wiiu" to 41,
                    "switch" to 130,
                    "gb" to 33,
                    "gameboy" to 33,
                    "gbc" to 22,
                    "gba" to 24,
                    "nds" to 20,
                    "3ds" to 37,
                    "virtualboy" to 87,
                    // Sega
                    "megadrive" to 29,
                    "genesis" to 29,
                    "mastersystem" to 64,
                    "gamegear" to 35,
                    "saturn" to 32,
                    "dreamcast" to 23,
                    "sega32x" to 30,
                    "segacd" to 78,
                    "sg1000" to 84,
                    // Sony
                    "psx" to 7,
                    "ps1" to 7,
                    "playstation" to 7,
                    "ps2" to 8,
                    "ps3" to 9,
                    "psp" to 38,
                    "psvita" to 46,
                    // Atari
                    "atari2600" to 59,
                    "atari5200" to 66,
                    "atari7800" to 60,
                    "atarilynx" to 61,
                    "atarijaguar" to 62,
                    // NEC
                    "pcengine" to 86,
                    "turbografx16" to 86,
                    // SNK
                    "neogeo" to 80,
                    "ngp" to 119,
                    "ngpc" to 120,
                    // Microsoft
                    "xbox" to 11,
                    "xbox360" to 12,
                    // Commodore
                    "amiga" to 16,
                    "c64" to 15,
                    // Other
                    "dos" to 13,
                    "msx" to 27,
                    "zxspectrum" to 26,
                    "arcade" to 52,
                    "mame" to 52,
                    "3do" to 50,
                    "colecovision" to 68,
                    "intellivision" to 67,
                    "vectrex" to 70,
                    "wonderswan" to 57,
                    "wonderswancolor" to 123,
                ),
            aliases = PlatformAliases.aliasMap,
        )

    /** Look up the IGDB platform ID for a library platform name. Returns null if not mapped. */
    fun getPlatformId(platformInternalName: String): Int? = platformToId[platformInternalName.lowercase()]

    /** Check if a platform is supported for IGDB scraping. */
    fun isSupported(platformInternalName: String): Boolean = platformToId.containsKey(platformInternalName.lowercase())

    /** Get all supported platform names. */
    fun getSupportedPlatforms(): Set<String> = platformToId.keys

    /**
     * Expand a base map with all alias keys defined in [aliases].
     *
     * For each (canonical → aliasList) entry, copies the id found under the canonical
     * key (or, failing that, under the first alias present in [baseMap]) to the
     * canonical key and every key in [aliasList] that isn't mapped yet.
     */
    private fun buildWithAliases(
        baseMap: Map<String, Int>,
        aliases: Map<String, List<String>>,
    ): Map<String, Int> {
        // Base entries are copied first and never overwritten. Alias expansion only fills keys
        // that are still missing, so an explicit base entry wins over an alias-derived id.
        val result = baseMap.toMutableMap()
        // When two alias groups list the same key, the group iterated first claims it, because
        // later groups skip keys already present.
        for ((canonical, aliasList) in aliases) {
            // Alias names are lowercased to match the lowercase lookups in getPlatformId and
            // isSupported.
            val canonicalKey = canonical.lowercase()
            val aliasKeys = aliasList.map { it.lowercase() }
            // Find the IGDB id for this platform under the canonical key (check
            // both the canonical key itself and all aliases, so that base-map
            // entries keyed by an alias name also propagate to the others).
            val id = baseMap[canonicalKey] ?: aliasKeys.firstNotNullOfOrNull { baseMap[it] }
            // Platforms without any IGDB id stay unmapped.
            if (id == null) continue
            // The canonical key is added even when only an alias had an id. For example, if
            // canonical "x" is absent from baseMap and alias "y" maps to 29, then "x" and every
            // other alias of it also get 29.
            if (!result.containsKey(canonicalKey)) result[canonicalKey] = id
            aliasKeys.forEach { key -> if (!result.containsKey(key)) result[key] = id }
        }
        // The keys include alias-derived names, so getSupportedPlatforms reports those as well.
        return result
    }
}
