/*
 * Defines the Room row for a user collection with optional artwork URIs, ordering and visibility.
 */
package com.obnelia.launcher.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "user_collections")
data class UserCollection(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val name: String,
    val description: String? = null,
    val coverUri: String? = null,
    val backgroundUri: String? = null,
    val logoUri: String? = null,
    val displayOrder: Int = 0,
    val isVisible: Boolean = true,
    val createdAt: Long = System.currentTimeMillis()
)
