package com.obnelia.launcher.data.dao

import androidx.room.ColumnInfo

/**
 * One active media row of a ROM (cover, logo, screenshot or video, by query) with the ROM's title.
 */
data class RomCoverResult(
    val romId: String,
    val romTitle: String?,
    @ColumnInfo(name = "mediaUri")
    val uri: String
)
