/*
 * Stores one Room row per achievement, keyed by raAchievementId and indexed on raGameId so queries
 * filtering by game avoid a full table scan.
 */
package com.obnelia.launcher.data.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Achievement metadata cached from RetroAchievements.
 */
@Entity(
    tableName = "ra_achievements",
    indices = [Index("raGameId")]
)
/**
 * The type and author fields are optional on construction, defaulting to STANDARD and null.
 */
data class RaAchievement(
    @PrimaryKey val raAchievementId: Int,
    val raGameId: Int,
    val title: String,
    val description: String,
    val points: Int,
    val trueRatio: Int,
    val badgeName: String,
    val displayOrder: Int,
    val type: AchievementType = AchievementType.STANDARD,
    val author: String? = null
)
