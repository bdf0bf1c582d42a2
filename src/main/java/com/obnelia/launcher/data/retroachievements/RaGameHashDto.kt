package com.obnelia.launcher.data.retroachievements

/**
 * An MD5 hash of a known ROM with its optional name, labels and patch URL.
 */
data class RaGameHashDto(
    val md5: String,
    val name: String?,
    val labels: List<String>,
    val patchUrl: String?,
)
