package com.obnelia.launcher.data.dao

import androidx.room.ColumnInfo
import com.obnelia.launcher.data.entities.MediaType

/** Compact row type pairing a rom id with a media type. */
data class UserMediaKey(
    @ColumnInfo(name = "rom_id")     val romId: String,
    @ColumnInfo(name = "media_type") val mediaType: MediaType
)
