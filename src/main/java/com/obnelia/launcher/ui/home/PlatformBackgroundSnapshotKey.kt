/*
 * Cache key: equal URI, width and height select the same snapshot.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.Immutable

@Immutable
internal data class PlatformBackgroundSnapshotKey(
    val uri: String,
    val width: Int,
    val height: Int,
)
