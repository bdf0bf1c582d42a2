/*
 * Maps lowercase platform short names to SgdbPlatformEntry values, each made from a name string
 * and a list of numbers, for lookup by platform name. Ten private functions each return one group
 * of entries. The object's map merges these groups once, when it is first initialised, and then
 * adds extra keys taken from PlatformAliases. After that, getEntry only reads the map, so callers
 * share one fixed table and need no setup or call order. Any new base key must be written in
 * lowercase, because both getEntry and the alias step lowercase their input before matching.
 */
package com.obnelia.launcher.data.scraping

import com.obnelia.launcher.data.PlatformAliases

/**
 * Kotlin initialises the object on first access, so the groups are built and the aliases are
 * merged before the first getEntry call returns.
 */
object SteamGridDbPlatformQueries {

    /**
     * The groups are merged with the map `+` operator, so if two groups ever share a key, the
     * later group's entry wins. Several keys, such as "ps2"/"pspminis" and "nds"/"ndsi", point to
     * equal entries on purpose, so they resolve to the same value. buildWithAliases then adds
     * alias keys on top of this merged map without replacing any base key.
     */
    private val platformToEntry: Map<String, SgdbPlatformEntry> =
        buildWithAliases(
            sony() + nintendo() + sega() + microsoft() + snkNec() + atari() +
                classicConsoles() + commodoreComputers() + handhelds() + computingAndEngines(),
            PlatformAliases.aliasMap
        )

    // ── Sony ──────────────────────────────────────────────────────────────
    private fun sony() = mapOf(
        "psx"     to SgdbPlatformEntry("Sony PlayStation",               listOf(5327251)),
        "ps2"     to SgdbPlatformEntry("Sony PlayStation 2",             listOf(5327252)),
        "ps3"     to SgdbPlatformEntry("Sony PlayStation 3",             listOf(5327253)),
        "psp"     to SgdbPlatformEntry("Sony PSP (PlayStation Portable)", listOf(5327257)),
        "pspminis" to SgdbPlatformEntry("Sony PSP (PlayStation Portable)", listOf(5327257)),
        "vita"    to SgdbPlatformEntry("Sony PSVita (PlayStation Vita)",  listOf(5327258)),
    )

    // ── Nintendo ──────────────────────────────────────────────────────────
    private fun nintendo() = mapOf(
        "nes"         to SgdbPlatformEntry("Nintendo Entertainment System (NES)",       listOf(5321195)),
        "snes"        to SgdbPlatformEntry("Super Nintendo Entertainment System (SNES)", listOf(5321369)),
        "snesmsu1"    to SgdbPlatformEntry("Super Nintendo Entertainment System (SNES)", listOf(5321369)),
        "n64"         to SgdbPlatformEntry("Nintendo 64 (N64)",                         listOf(5321187)),
        "gb"          to SgdbPlatformEntry("Nintendo Game Boy",                         listOf(5330114)),
        "gba"         to SgdbPlatformEntry("Game Boy Advance",                          listOf(5321240)),
        "gbc"         to SgdbPlatformEntry("Game Boy Color",                            listOf(5331036)),
        "gc"          to SgdbPlatformEntry("Nintendo GameCube",                         listOf(5327259)),
        "nds"         to SgdbPlatformEntry("Nintendo DS",                               listOf(5327260)),
        "ndsi"        to SgdbPlatformEntry("Nintendo DS",                               listOf(5327260)),
        "3ds"         to SgdbPlatformEntry("Nintendo 3DS",                              listOf(5283557)),
        "switch"      to SgdbPlatformEntry("Nintendo Switch",                           listOf(5271314)),
        "wii"         to SgdbPlatformEntry("Nintendo Wii",                              listOf(5299128)),
        "wiiu"        to SgdbPlatformEntry("Nintendo Wii U",                            listOf(5283561)),
        "satellaview" to SgdbPlatformEntry("Nintendo Satellaview",                      listOf(5461962)),
        "virtualboy"  to SgdbPlatformEntry("Nintendo Virtual Boy",                      listOf(5498433)),
    )

    // ── Sega ──────────────────────────────────────────────────────────────
    private fun sega() = mapOf(
        "genesis"      to SgdbPlatformEntry("Sega Genesis",           listOf(5355019, 5353218)),
        "genesismsu"   to SgdbPlatformEntry("Sega Genesis",           listOf(5355019, 5353218)),
        "segacd"       to SgdbPlatformEntry("Sega CD",                listOf(5461937, 5415874)),
        "sega32x"      to SgdbPlatformEntry("Sega 32X",               listOf(5495151)),
        "master"       to SgdbPlatformEntry("Sega Master System",     listOf(5450226)),
        "saturn"       to SgdbPlatformEntry("Sega Saturn",            listOf(5414839)),
        "dreamcast"    to SgdbPlatformEntry("Sega Dreamcast",         listOf(5327256)),
        "gamegear"     to SgdbPlatformEntry("Sega Game Gear",         listOf(5432252)),
        "pico"         to SgdbPlatformEntry("Sega Pico",              listOf(5461939)),
        "sg1000"       to SgdbPlatformEntry("Sega SG-1000",           listOf(5459754)),
    )

    // ── Microsoft ─────────────────────────────────────────────────────────
    private fun microsoft() = mapOf(
        "xbox"    to SgdbPlatformEntry("Microsoft Xbox",              listOf(5255377)),
        "xbox360" to SgdbPlatformEntry("Microsoft Xbox 360",           listOf(5338852)),
        "xcloud"  to SgdbPlatformEntry("Xbox Cloud Gaming (xCloud)",   listOf(5302079)),
    )

    // ── SNK & NEC ─────────────────────────────────────────────────────────
    private fun snkNec() = mapOf(
        "neogeocd"  to SgdbPlatformEntry("SNK NEO•GEO CD",             listOf(5461961)),
        "ngpc"      to SgdbPlatformEntry("Neo Geo Pocket Color",       listOf(5432303)),
        "pcengine"  to SgdbPlatformEntry("NEC PC Engine",              listOf(5454240)),
        "supergrafx" to SgdbPlatformEntry("NEC PC Engine SuperGrafx",  listOf(5459987)),
        "tg16"      to SgdbPlatformEntry("NEC TurboGrafx-16",          listOf(5459986)),
        "tgcd"      to SgdbPlatformEntry("TurboGrafx-CD",              listOf(5454241)),
        "pcfx"      to SgdbPlatformEntry("PC-FX",                      listOf(5452359)),
    )

    // ── Atari ─────────────────────────────────────────────────────────────
    private fun atari() = mapOf(
        "atari2600" to SgdbPlatformEntry("Atari 2600",   listOf(5459692)),
        "atari5200" to SgdbPlatformEntry("Atari 5200",   listOf(5459724)),
        "atari7800" to SgdbPlatformEntry("Atari 7800",   listOf(5459760)),
        "jaguar"    to SgdbPlatformEntry("Atari Jaguar", listOf(5501337)),
        "jaguarcd"  to SgdbPlatformEntry("Atari Jaguar CD", listOf(5501401)),
        "lynx"      to SgdbPlatformEntry("Atari Lynx",   listOf(5501402)),
        "atarist"   to SgdbPlatformEntry("Atari ST",     listOf(5511426)),
    )

    // ── Classic Consoles ──────────────────────────────────────────────────
    private fun classicConsoles() = mapOf(
        "3do"           to SgdbPlatformEntry("3DO (Console)",                  listOf(5496257)),
        "coleco"        to SgdbPlatformEntry("ColecoVision",                   listOf(5459722)),
        "intellivision" to SgdbPlatformEntry("Mattel Intellivision",           listOf(5459714)),
        "odyssey2"      to SgdbPlatformEntry("Magnavox Odyssey²",              listOf(5459701)),
        "channelf"      to SgdbPlatformEntry("Fairchild Channel F",            listOf(5459690)),
        "vectrex"       to SgdbPlatformEntry("GCE Vectrex",                    listOf(5459723)),
        "arcadia"       to SgdbPlatformEntry("Emerson Arcadia-2001",           listOf(5459719)),
        "vc4000"        to SgdbPlatformEntry("Interton Video Computer 4000",   listOf(5459695)),
        "cassette"      to SgdbPlatformEntry("Epoch Cassette Vision",          listOf(5459725)),
        "supercassette" to SgdbPlatformEntry("Epoch Super Cassette Vision",    listOf(5459757)),
        "cdi"           to SgdbPlatformEntry("Philips CD-i",                   listOf(5460044)),
        "g7400"         to SgdbPlatformEntry("Philips Videopac+ G7400",        listOf(5459748)),
    )

    // ── Commodore & Computers ─────────────────────────────────────────────
    private fun commodoreComputers() = mapOf(
        "c64"      to SgdbPlatformEntry("Commodore 64 (C64)", listOf(5500690)),
        "vic20"    to SgdbPlatformEntry("Commodore VIC-20",   listOf(5511444)),
        "pet"      to SgdbPlatformEntry("Commodore PET",      listOf(5511430)),
        "amiga"    to SgdbPlatformEntry("AMIGA",              listOf(5249407)),
        "appleii"  to SgdbPlatformEntry("Apple II (Operating System)", listOf(5269194)),
        "zxspectrum" to SgdbPlatformEntry("Sinclair ZX Spectrum", listOf(5511447)),
        "oric"     to SgdbPlatformEntry("Oric",               listOf(5516173)),
        "x68000"   to SgdbPlatformEntry("Sharp X68000",       listOf(5511446)),
        "fmtowns"  to SgdbPlatformEntry("Fujitsu FM Towns Marty", listOf(5461938)),
    )

    // ── Handhelds ─────────────────────────────────────────────────────────
    private fun handhelds() = mapOf(
        "ws"          to SgdbPlatformEntry("WonderSwan", listOf(5452543)),
        "wsc"         to SgdbPlatformEntry("WonderSwan", listOf(5452543)), // Same platform ID for mono/color
        "supervision" to SgdbPlatformEntry("Watara",     listOf(5498974)),
        "ngage"       to SgdbPlatformEntry("N-Gage",     listOf(5346264)),
        "pokemini"    to SgdbPlatformEntry("Pokémon mini", listOf(5498434)),
        "zeebo"       to SgdbPlatformEntry("Zeebo",      listOf(5459806)),
    )

    // ── Computing & Engines ──────────────────────────────────────────────
    private fun computingAndEngines() = mapOf(
        "dos"      to SgdbPlatformEntry("MS-DOS (Operating System)",        listOf(5268705)),
        "windows"  to SgdbPlatformEntry("Microsoft Windows (Operating System)", listOf(5269176)),
        "mame"     to SgdbPlatformEntry("MAME (Emulator)",                 listOf(5250066)),
        "fbneo"    to SgdbPlatformEntry("FinalBurn Neo (Emulator)",        listOf(5351300)),
        "scummvm"  to SgdbPlatformEntry("ScummVM",                         listOf(5248828)),
        "rpgmaker" to SgdbPlatformEntry("RPG Maker",                       listOf(5336221)),
        "pico8"    to SgdbPlatformEntry("PICO-8",                          listOf(36618)),
        "tic80"    to SgdbPlatformEntry("TIC-80",                          listOf(5352181)),
        "cpc"      to SgdbPlatformEntry("Amstrad GX4000",                  listOf(5459989)),
    )

    /**
     * Lowercases the argument with Kotlin's locale-invariant lowercase() before the lookup, so
     * "PSX", "Psx" and "psx" all return the PlayStation entry. Returns null for any name that is
     * neither a base key nor an alias or parent key added by buildWithAliases.
     */
    fun getEntry(platformInternalName: String): SgdbPlatformEntry? =
        platformToEntry[platformInternalName.lowercase()]

    /**
     * Returns a map in which every base key keeps its own entry. An alias, and each parent id
     * listed for it, can also become a key, always pointing at an entry that already exists in
     * base. An alias whose name and parent ids all miss base adds nothing.
     */
    private fun buildWithAliases(
        base: Map<String, SgdbPlatformEntry>,
        aliases: Map<String, List<String>>
    ): Map<String, SgdbPlatformEntry> {
        val expanded = base.toMutableMap()
        aliases.forEach { (alias, parentIds) ->
            val key = alias.lowercase()
            // Parent ids are lowercased so that they can match the lowercase base keys, whatever
            // case the alias map uses.
            val parents = parentIds.map { it.lowercase() }
            // An alias that is itself a base key uses its own entry. Otherwise the first parent
            // found in base supplies the entry, and if none is found the alias is skipped.
            // Example: alias "Foo" with parents ["Bar", "PSX"] gives key "foo"; "foo" and "bar"
            // miss base, and "psx" hits, so the PlayStation entry is used.
            val entry = base[key] ?: parents.firstNotNullOfOrNull { base[it] } ?: return@forEach
            // Existing keys are never overwritten. A base key stays untouched, and when two
            // aliases produce the same key, the one visited first keeps it. In the example, "foo"
            // is added with the PlayStation entry.
            if (!expanded.containsKey(key)) expanded[key] = entry
            // Parent ids that are not yet keys also receive the resolved entry, so in the example
            // "bar" becomes a lookup key too. "psx" is already present and keeps its own entry.
            parents.forEach { parentKey ->
                if (!expanded.containsKey(parentKey)) expanded[parentKey] = entry
            }
        }
        // The expanded mutable map is returned as a read-only Map type. No code in this object
        // changes it after initialisation.
        return expanded
    }
}
