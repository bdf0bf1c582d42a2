/*
 * Defines the Room row for an image overlay with optional mask, scale, offset and fit settings.
 */
package com.obnelia.launcher.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "user_overlays")
data class UserOverlay(
    @PrimaryKey val id: String,
    val name: String,
    val imageUri: String,
    val maskUri: String?,
    val enabled: Boolean,
    val scaleX: Float,
    val scaleY: Float,
    val offsetX: Float,
    val offsetY: Float,
    val maskRoundness: Float,
    val spinEnabled: Boolean,
    val spinOverlayEnabled: Boolean,
    val preserveAspectRatio: Boolean,
    val fitMode: String?,
    val coverAspectRatio: Float?,
    val frameAspectRatio: Float?,
    val createdAt: Long,
)
