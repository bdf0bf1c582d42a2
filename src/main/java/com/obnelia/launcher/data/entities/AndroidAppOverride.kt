package com.obnelia.launcher.data.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * User override of the enabled state of an Android app entry on a platform.
 */
@Entity(
    tableName = "android_app_overrides",
    indices = [Index(value = ["platformId", "packageName"], unique = true)]
)
/**
 * The unique index allows one override per package per platform. overriddenAt defaults to when the
 * object is built, not when it is written.
 */
data class AndroidAppOverride(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val platformId: String,
    val packageName: String,
    val isEnabled: Boolean,
    val overriddenAt: Long = System.currentTimeMillis(),
)
