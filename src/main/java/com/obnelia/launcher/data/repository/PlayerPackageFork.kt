package com.obnelia.launcher.data.repository

/**
 * Fork of a player package: players of `sourcePackage` are copied with `forkPackage` in their launch
 * arguments, `displayName` in their name and `idSuffix` appended to their `uniqueId`.
 */
data class PlayerPackageFork(
    val sourcePackage: String,
    val forkPackage: String,
    val displayName: String,
    val idSuffix: String
)
