/*
 * Defines the closed set of ambient background styles as data objects, each with a name that
 * valueOf parses back and a user-facing label. The companion also lists every style in a fixed
 * order.
 */
package com.obnelia.launcher.ui.home.background

/** Identifies the ambient background treatment. */
sealed interface BackgroundStyle {
    /**
     * Each name equals its object's identifier, so valueOf(style.name) returns the same style for
     * all eight.
     */
    val name: String
        get() = when (this) {
            None -> "None"
            Waves -> "Waves"
            Particles -> "Particles"
            FloatingSymbols -> "FloatingSymbols"
            FloatingSymbolsColorful -> "FloatingSymbolsColorful"
            PlatformBackground -> "PlatformBackground"
            CustomWallpaper -> "CustomWallpaper"
            SystemWallpaper -> "SystemWallpaper"
        }
    /**
     * Some labels differ from name, and valueOf rejects them: "Floating Covers" throws rather than
     * giving Particles.
     */
    val displayName: String
        get() = when (this) {
            None -> "None"
            Waves -> "Waves"
            Particles -> "Floating Covers"
            FloatingSymbols -> "Symbols"
            FloatingSymbolsColorful -> "Symbols (Colorful)"
            PlatformBackground -> "Platform Background"
            CustomWallpaper -> "Custom Wallpaper"
            SystemWallpaper -> "System Wallpaper"
        }

    data object None : BackgroundStyle
    data object Waves : BackgroundStyle
    data object Particles : BackgroundStyle
    data object FloatingSymbols : BackgroundStyle
    data object FloatingSymbolsColorful : BackgroundStyle
    data object PlatformBackground : BackgroundStyle
    data object CustomWallpaper : BackgroundStyle
    data object SystemWallpaper : BackgroundStyle

    companion object {
        /**
         * Adding a style means updating this list and valueOf by hand. The compiler checks the
         * when blocks above for exhaustiveness, but not these two.
         */
        val values: List<BackgroundStyle> = listOf(None, Waves, Particles, FloatingSymbols, FloatingSymbolsColorful, PlatformBackground, CustomWallpaper, SystemWallpaper)
        /**
         * "PlatformBackgroundGlobal" also maps to PlatformBackground. Any other unmatched text,
         * including an empty or differently cased name, throws IllegalArgumentException to the
         * caller.
         */
        fun valueOf(name: String): BackgroundStyle = when (name) {
            "Particles" -> Particles
            "FloatingSymbols" -> FloatingSymbols
            "FloatingSymbolsColorful" -> FloatingSymbolsColorful
            "PlatformBackground", "PlatformBackgroundGlobal" -> PlatformBackground
            "SystemWallpaper" -> SystemWallpaper
            "CustomWallpaper" -> CustomWallpaper
            "Waves" -> Waves
            "None" -> None
            else -> throw IllegalArgumentException("Unknown BackgroundStyle: $name")
        }
    }
}
