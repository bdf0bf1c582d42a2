/*
 * Filters out platforms without extensions and the steam platform, keeps the first of each
 * internal name, then puts listed popular platforms first in list order.
 */
package com.obnelia.launcher.managers

import com.obnelia.launcher.data.models.PlatformEmulatorCompatibility.PlatformTemplate

private val popularLibraryScaffoldPlatformIds = listOf(
    "nes", "snes", "n64", "gb", "gbc", "gba", "nds", "3ds",
    "gamecube", "wii", "switch", "psx", "ps2", "psp", "vita",
    "genesis", "saturn", "dreamcast", "arcade"
)

internal fun orderLibraryScaffoldPlatforms(
    platforms: List<PlatformTemplate>
): List<PlatformTemplate> {
    val popularRank = popularLibraryScaffoldPlatformIds.withIndex()
        .associate { it.value to it.index }
    return platforms
        .asSequence()
        .filter { it.supportedExtensions.isNotEmpty() && it.internalName != "steam" }
        .distinctBy { it.internalName }
        .sortedWith(
            compareBy<PlatformTemplate> {
                // Unlisted names share Int.MAX_VALUE and are ordered by displayName after the
                // popular ones.
                popularRank[it.internalName] ?: Int.MAX_VALUE
            }.thenBy { it.displayName }
        )
        .toList()
}
