/*
 * Bundles one platform's info with its version numbers and a player list; only platform is
 * required.
 */
package com.obnelia.launcher.data.models.daijishou

data class DaijishouPlatform(
    val databaseVersion: Int = 0,
    val revisionNumber: Int = 0,
    val platform: PlatformInfo,
    val playerList: List<Player> = emptyList()
)
