/*
 * Holds one game's ids, names and ROM file details as an immutable value, where customName,
 * romFileSize and romCrc32 may be null.
 */
package com.obnelia.launcher.ui.home.gameoptions.mediascrape

data class GameMediaScrapeRequest(
    val romId: String,
    val platformId: String,
    val platformInternalName: String,
    val displayName: String,
    val customName: String?,
    val romFileName: String,
    val romUri: String,
    val romFileSize: Long?,
    val romCrc32: String?
)
