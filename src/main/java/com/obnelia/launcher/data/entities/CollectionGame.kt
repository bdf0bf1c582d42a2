/*
 * Room entity for one game's membership in one user collection, holding when it was added and an
 * optional position.
 */
package com.obnelia.launcher.data.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * The three-column key allows a game once per collection; deleting its UserCollection cascades
 * here, and the rom_id and platform_id index serves lookups by game.
 */
@Entity(
    tableName = "collection_games",
    primaryKeys = ["collection_id", "rom_id", "platform_id"],
    foreignKeys = [
        ForeignKey(
            entity = UserCollection::class,
            parentColumns = ["collection_id"],
            childColumns = ["collection_id"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index(value = ["collection_id"]),
        Index(value = ["rom_id", "platform_id"])
    ]
)
data class CollectionGame(
    @ColumnInfo(name = "collection_id")
    val collectionId: String,

    @ColumnInfo(name = "rom_id")
    val romId: String,

    @ColumnInfo(name = "platform_id")
    val platformId: String,

    @ColumnInfo(name = "added_at")
    val addedAt: Long = System.currentTimeMillis(),

    @ColumnInfo(name = "custom_order")
    val customOrder: Int? = null // User-defined order for this game in this collection (null = unset)
)
