package com.obnelia.launcher.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * RA console catalog entry.
 */
@Entity(tableName = "ra_consoles")
data class RaConsole(
    @PrimaryKey val raConsoleId: Int,
    val name: String,
    val iconUrl: String? = null,
    val active: Boolean = true,
    val isGameSystem: Boolean = true,
    val lastRefreshedAt: Long
)
