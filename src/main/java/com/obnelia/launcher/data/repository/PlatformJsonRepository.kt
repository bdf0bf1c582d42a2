package com.obnelia.launcher.data.repository

import com.obnelia.launcher.data.models.daijishou.DaijishouPlatform
import com.obnelia.launcher.data.models.daijishou.Player

/**
 * Keeps base order. An extra whose uniqueId matches a base player replaces it in place, and the
 * rest are appended. An empty extras list returns the base list itself.
 */
fun mergePlayersWithOverrides(
    basePlayers: List<Player>,
    extraPlayers: List<Player>
): List<Player> {
    if (extraPlayers.isEmpty()) {
        return basePlayers
    }
    // With duplicate ids the last extra wins.
    val overrides = extraPlayers.associateBy { it.uniqueId }
    val baseIds = basePlayers.asSequence().map { it.uniqueId }.toHashSet()
    val mergedBase = basePlayers.map { base ->
        overrides[base.uniqueId] ?: base
    }
    val extras = extraPlayers.filter { it.uniqueId !in baseIds }
    return mergedBase + extras
}

/**
 * Derives, per platform, copies of the players whose package is a fork source.
 * Each copy uses the library `amStartArguments` with the source package replaced by the fork package.
 */
fun forkPlayersFromPackage(
    platforms: Collection<DaijishouPlatform>,
    forks: List<PlayerPackageFork>
): Map<String, List<Player>> {
    if (forks.isEmpty()) return emptyMap()
    // Forks with any blank field are skipped.
    val validForks = forks.filter {
        it.sourcePackage.isNotBlank() && it.forkPackage.isNotBlank() && it.idSuffix.isNotBlank()
    }
    val bySource = validForks.groupBy { it.sourcePackage }
    return platforms
        .mapNotNull { platform ->
            val extras = platform.playerList
                .flatMap { player ->
                    val forkDefs = bySource[player.packageName] ?: return@flatMap emptyList()
                    forkDefs.map { def ->
                        player.copy(
                            uniqueId = "${player.uniqueId}.${def.idSuffix}",
                            name = forkedPlayerName(player, def.displayName),
                            amStartArguments = player.amStartArguments.replace(
                                def.sourcePackage,
                                def.forkPackage
                            )
                        )
                    }
                }.distinctBy { it.uniqueId }
            // Platforms with no forked players are left out of the map.
            if (extras.isEmpty()) {
                null
            } else {
                platform.platform.uniqueId to extras
            }
        }
        .toMap()
}

private fun forkedPlayerName(player: Player, forkDisplayName: String): String {
    // With no " - " the base is empty. For name "A - B", fork "F" and displayName "D", the result
    // is "A - F D".
    val baseName = player.name.substringBefore(" - ", "")
    val forkName = forkDisplayName.trim()
    val remainder = "$forkName ${player.displayName}".trim()
    return if (baseName.isBlank()) remainder else "$baseName - $remainder"
}

private val DISC_IMAGE_EXTENSIONS = setOf(
    "cue",
    "bin",
    "iso",
    "chd",
    "gdi",
    "cdi",
    "ccd",
    "img",
    "mdf",
    "mds",
    "toc",
    "cso",
    "ciso",
    "isz",
    "nrg"
)

val MULTI_DISC_PLAYLIST_EXTENSIONS = setOf("m3u", "m3u8")

fun withMultiDiscPlaylistExtensions(extensions: Set<String>): Set<String> {
    // Playlist extensions are added only when a disc image extension is present. Matching is exact
    // and case-sensitive.
    if (extensions.none { it in DISC_IMAGE_EXTENSIONS }) return extensions
    return extensions + MULTI_DISC_PLAYLIST_EXTENSIONS
}
