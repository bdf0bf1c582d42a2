/*
 * Lists the backgrounds a platform can fall back to. Each choice is saved in preferences under its
 * constant's enum name and maps one-to-one onto a BackgroundStyle.
 */
package com.obnelia.launcher.ui.home.background

import kotlin.enums.EnumEntries

enum class PlatformBackgroundFallback {
    GlobalPlatformBackground,
    None,
    Waves,
    Particles,
    FloatingSymbols,
    FloatingSymbolsColorful,
    CustomWallpaper,
    SystemWallpaper;

    /**
     * Renaming a constant changes this stored string, so saved choices would no longer match in
     * fromPreferenceName.
     */
    val preferenceName: String
        get() = name

    fun toBackgroundStyle(): BackgroundStyle =
        when (this) {
            GlobalPlatformBackground -> BackgroundStyle.PlatformBackground
            None -> BackgroundStyle.None
            Waves -> BackgroundStyle.Waves
            Particles -> BackgroundStyle.Particles
            FloatingSymbols -> BackgroundStyle.FloatingSymbols
            FloatingSymbolsColorful -> BackgroundStyle.FloatingSymbolsColorful
            CustomWallpaper -> BackgroundStyle.CustomWallpaper
            SystemWallpaper -> BackgroundStyle.SystemWallpaper
        }

    companion object {
        val valuesForPicker: EnumEntries<PlatformBackgroundFallback> = entries

        /**
         * A null or unmatched name resolves to GlobalPlatformBackground.
         */
        fun fromPreferenceName(name: String?): PlatformBackgroundFallback =
            entries.firstOrNull { it.preferenceName == name } ?: GlobalPlatformBackground
    }
}
