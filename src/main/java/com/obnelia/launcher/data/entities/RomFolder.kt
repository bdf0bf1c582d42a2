package com.obnelia.launcher.data.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * RomFolder - Tracks a folder belonging to a platform
 * A platform may have several of these.
 */
@Entity(
    tableName = "rom_folders",
    foreignKeys = [
        ForeignKey(
            entity = Platform::class,
            parentColumns = ["id"],
            childColumns = ["platformId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index(value = ["platformId"])]
)
/**
 * id and addedAt are filled in when the object is constructed, so copy() keeps both. Deleting the
 * owning Platform removes its folders.
 */
data class RomFolder(
    @PrimaryKey
    val id: String = UUID.randomUUID().toString(),
    val platformId: String,
    val folderPath: String,
    val subfolderDocId: String? = null,
    val addedAt: Long = System.currentTimeMillis()
)
