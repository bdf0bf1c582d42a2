package com.obnelia.launcher.data.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * Emulator launch configuration for a platform.
 *
 * One platform can have multiple PlatformEmulator rows; isPrimary marks
 * the preferred one. coreName is the core to load, when the emulator
 * package hosts several cores.
 */
@Entity(
    tableName = "platform_emulators",
    foreignKeys = [
        ForeignKey(
            entity = Platform::class,
            parentColumns = ["id"],
            childColumns = ["platformId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index("platformId"),
        Index("emulatorPackage")
    ]
)
/**
 * Rows are deleted along with their Platform through CASCADE. id defaults to a fresh random UUID,
 * so each instance built without an explicit id gets a new key.
 */
data class PlatformEmulator(
    @PrimaryKey
    val id: String = UUID.randomUUID().toString(),
    val platformId: String,
    val emulatorPackage: String,
    val coreName: String? = null,
    val playerUniqueId: String? = null,
    val isPrimary: Boolean = false
)
