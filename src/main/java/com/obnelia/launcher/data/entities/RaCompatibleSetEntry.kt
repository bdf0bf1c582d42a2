package com.obnelia.launcher.data.entities

import androidx.room.Entity
import androidx.room.Index

/**
 * One (rom, set) tuple. discoveredVia records how the link between
 * the rom and the RA game was found.
 *
 * setType is the classification of the (romId, raGameId) pair. It
 * defaults to UNKNOWN, as does setTypeConfidence, for any path that
 * does not run classification.
 */
@Entity(
    tableName = "ra_compatible_set_entries",
    primaryKeys = ["romId", "raGameId"],
    indices = [Index("platformId"), Index("raGameId")]
)
/**
 * The composite key allows one row per rom and RA game pair, so a rom can link to several sets.
 * With no foreign keys, deletes never cascade here.
 */
data class RaCompatibleSetEntry(
    val romId: String,
    val platformId: String,
    val raGameId: Int,
    val parentGameId: Int?,
    val setType: RaSetType = RaSetType.UNKNOWN,
    val setTypeConfidence: RaSetTypeConfidence = RaSetTypeConfidence.UNKNOWN,
    val title: String,
    val discoveredVia: LinkedVia,
    val discoveredAt: Long
)
