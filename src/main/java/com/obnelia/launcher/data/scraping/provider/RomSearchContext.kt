/*
 * Bundles one ROM's filename, names, platform, optional size and CRC32, and target aspect ratio
 * for a provider search.
 */
package com.obnelia.launcher.data.scraping.provider

data class RomSearchContext(
    val romFilename: String,
    val displayName: String,
    val customName: String?,
    val platformInternalName: String,
    val romFileSize: Long?,
    val romCrc32: String?,
    val targetAspectRatio: Float,
    val forceNameSearchOnly: Boolean = false,
    val screenScraperSystemId: Int? = null
)
