package com.obnelia.launcher.data.roms

/**
 * Cleans ROM filenames for display purposes.
 * Removes file extensions and common region/dump tags.
 */
object RomNameCleaner {
    
    /**
     * Known ROM file extensions (lowercase, without dot).
     * Used to detect and strip extensions without hardcoding specific suffixes.
     */
    private val KNOWN_EXTENSIONS = setOf(
        // Archives
        "zip", "7z", "rar", "gz", "tar", "bz2", "xz",
        // Disc images
        "iso", "cso", "ciso", "chd", "bin", "cue", "img", "mdf", "mds", "nrg", "cdi", "m3u", "m3u8",
        // Cartridge ROMs
        "nes", "fds", "unf", "sfc", "smc", "fig", "swc", "gba", "gbc", "gb", "sgb",
        "nds", "dsi", "3ds", "cci", "cxi", "zcci", "zcxi", "cia", "xci", "nsp", "nsz",
        "n64", "z64", "v64",
        "gcm", "gcz", "wad", "wbfs", "dol", "elf", 
        "rvz", "wia", "nkit",
        "wua", "wud", "wux", "rpx",
        "md", "smd", "gen", "32x", "gg", "sms", "sg", "sc", "pco",
        "gdi", "pbp", "eboot", "vpk", "psf", "minipsf",
        "a26", "a52", "a78", "lnx", "jag", "j64", 
        "col", "int", "vec",
        "ngp", "ngc", 
        "ws", "wsc", "sv",
        "pce", "sgx",
        "vb", "pce",
        // CD-ROM support files
        "ccd", "toc",
        // Computer formats
        "dsk", "tap", "tzx", "cdt", "sna", "z80", "rom", "mx1", "mx2",
        "d64", "t64", "prg", "crt", "g64", "tap",
        "exe", "com", "bat", "dos", "dosz", "ima", "ins",
        "vhd",
        "desktop", "steam", "steamappid", "localgameid", "gog", "epicgame", "epic",
        "customgame", "pcgame",
        "amazon",
        "dpt", "svm", "scummvm", "psvita",
        // Misc
        "elf", "xex", "adf", "ipf", "hdf", "p8", "png"
    )
    
    /**
     * Regex pattern to match content within parentheses.
     * Removes patterns like: (USA), (Europe), (Japan), (E), (U), (Proto), etc.
     */
    private val PARENS_PATTERN = Regex("\\([^)]*\\)")
    
    /**
     * Regex pattern to match content within brackets.
     * Removes patterns like: [!], [b], [h1], [p1], [t], [a], etc.
     */
    private val BRACKETS_PATTERN = Regex("\\[[^\\]]*]")
    
    /**
     * Checks if the filename ends with a known ROM extension.
     */
    private fun hasKnownExtension(fileName: String): Boolean {
        val lastDotIndex = fileName.lastIndexOf('.')
        // A leading dot (".nes") or a trailing dot ("game.") does not count as an extension.
        if (lastDotIndex < 1 || lastDotIndex >= fileName.length - 1) return false
        
        val ext = fileName.substring(lastDotIndex + 1).lowercase()
        return ext in KNOWN_EXTENSIONS
    }
    
    /**
     * Cleans a ROM filename for display purposes by:
     * - Only stripping recognized ROM file extensions
     * - Removing all content enclosed in parentheses: (USA), (Europe), (Rev 1), etc.
     * - Removing all content enclosed in brackets: [!], [b], [h1], [p1], [t], [a], etc.
     * - Removing trailing dashes and separators
     *
     * And then trimming leading/trailing whitespace.
     * 
     * @param fileName The original ROM filename (e.g., "game.nes")
     * @return Cleaned display name (e.g., "game")
     * 
     * Examples:
     * - "Super Mario World (USA).zip" -> "Super Mario World"
     * - "The Legend of Zelda (Europe) (Rev 1).iso" -> "The Legend of Zelda"
     * - "Final Fantasy VII [b].chd" -> "Final Fantasy VII"
     * - "Metroid (U) [!].nes" -> "Metroid"
     * - "game.notextension" -> "game.notextension" (preserved unknown extensions)
     */
    fun cleanRomName(fileName: String): String {
        var baseName = fileName
        
        // Only strip if it's a known ROM extension
        while (hasKnownExtension(baseName)) {
            // Stacked known extensions are all removed: "game.nes.zip" becomes "game". The loop
            // stops at the first unknown suffix, so "game.v1.zip" becomes "game.v1". Each pass
            // shortens the name, so the loop always ends.
            baseName = baseName.substringBeforeLast(".")
        }
        
        // The trailing-separator step runs after tag removal so "Game - (USA)" ends as "Game", not
        // "Game -".
        return baseName
            // Remove ALL content within parentheses
            .replace(PARENS_PATTERN, "")
            // Remove ALL content within brackets
            .replace(BRACKETS_PATTERN, "")
            // Remove trailing dashes and separators
            .replace(Regex("\\s*[-_,;:]+\\s*$"), "")
            // Clean up multiple spaces
            .replace(Regex("\\s{2,}"), " ")
            .trim()
            .ifEmpty { if (hasKnownExtension(fileName)) fileName.substringBeforeLast(".") else fileName }
    }
    
    /**
     * Normalized name for scraping API matching.
     * Applies cleanRomName first, then strips additional patterns
     * that interfere with search matching.
     *
     * Examples:
     *   "Super Mario World (USA).zip" -> "Super Mario World"
     *   "Final Fantasy VII (Japan) (Disc 1).iso" -> "Final Fantasy VII"
     */
    fun getScrapingName(fileName: String): String {
        var name = cleanRomName(fileName)

        // Remove trailing version patterns
        name = name.replace(Regex("\\s+v\\d+\\.\\d+(\\.\\d+)?$", RegexOption.IGNORE_CASE), "")
        // Only three-part bare versions are stripped: "Game 1.0.3" becomes "Game", while "Game
        // 2.0" is kept. A two-part version needs the "v" prefix, as in "Game v2.0".
        name = name.replace(Regex("\\s+\\d+\\.\\d+\\.\\d+$"), "")

        // Turn underscores into spaces
        name = name.replace('_', ' ')

        // Compactize filler dashes surrounded by whitespace
        name = name.replace(Regex("\\s*-{2,}\\s*"), " ")

        // Clean up multiple spaces again
        name = name.replace(Regex("\\s{2,}"), " ").trim()

        // Fall back to the cleaned name if nothing is left
        return name.ifEmpty { cleanRomName(fileName) }
    }
}
