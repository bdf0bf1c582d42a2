package com.obnelia.launcher.data

object PlatformAliases {
    // Map of canonical platform IDs to their common local aliases
    val aliasMap: Map<String, List<String>> = mapOf(
        "nes" to listOf("famicom", "fc"),
        "snes" to listOf("superfamicom", "sfc"),
        "genesis" to listOf("megadrive", "mega drive", "md", "sega genesis"),
        "gc" to listOf("gc", "ngc", "gamecube"),
        "gb" to listOf("gb", "gameboy"),
        "gbc" to listOf("gbc", "gb", "gameboycolor"),
        "gba" to listOf("gba", "gameboyadvance"),
        "nds" to listOf("nds", "ds", "nintendods"),
        "3ds" to listOf("3ds", "n3ds", "nintendo3ds"),
        "n64" to listOf("n64", "nintendo64"),
        "switch" to listOf("switch", "nintendoswitch"),
        "wii" to listOf("wii", "nintendowii"),
        "wiiu" to listOf("wiiu", "nintendowiiu"),
        "psx" to listOf("psx", "ps1", "playstation"),
        "ps2" to listOf("ps2", "playstation2"),
        "psp" to listOf("psp", "playstationportable"),
        "vita" to listOf("vita", "psvita"),
        "master" to listOf("sms", "mastersystem", "master"),
        "saturn" to listOf("saturn", "segasaturn"),
        "dreamcast" to listOf("dreamcast", "segadreamcast"),
        "atari2600" to listOf("2600"),
        "atari7800" to listOf("7800"),
        "lynx" to listOf("lynx", "atarilynx"),
        "jaguar" to listOf("atarijaguar"),
        "jaguarcd" to listOf("atarijaguarcd"),
        "tg16" to listOf("turbografx16"),
        "pcengine" to listOf("pce", "pcenginejp"),
        "tgcd" to listOf("pcenginecd", "turbografxcd", "pcenginecdjp"),
        "neogeo" to listOf("neo-geo", "neogeo"),
        "arcade" to listOf("mame"),
        "windows" to listOf("pc", "steam", "windows games"),
        "steam" to emptyList()
    )

    /**
     * Whole runs of hyphens, underscores and spaces are removed, while other punctuation such as
     * dots is kept. For example, "Mega_Drive - JP" becomes "megadrivejp".
     */
    private val NORMALIZE_REGEX = Regex("[-_ ]+")

    /**
     * Returns aliases for a given canonical platform ID.
     * Returns empty list if the platform ID is not in the alias map.
     */
    fun aliasesFor(platformId: String): List<String> = aliasMap[platformId.lowercase()] ?: emptyList()

    /**
     * Normalizes a folder/system name for comparison.
     * Converts to lowercase and removes hyphens, underscores, and spaces.
     */
    fun normalize(name: String): String = name.lowercase().replace(NORMALIZE_REGEX, "")
}
