/*
 * Maps each of the four system collection ids to a filled Material icon, which serves as that
 * collection's fallback visual.
 */
@file:JvmName("SystemCollectionFallbackIconKt")

package com.obnelia.launcher.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.SportsEsports

private val platformFallbackVisualsById = mapOf(
    SystemCollections.ALL_GAMES_ID to PlatformFallbackIcon.Vector(Icons.Filled.SportsEsports),
    SystemCollections.FAVORITES_ID to PlatformFallbackIcon.Vector(Icons.Filled.Favorite),
    SystemCollections.RECENTLY_PLAYED_ID to PlatformFallbackIcon.Vector(Icons.Filled.History),
    SystemCollections.COLLECTIONS_ID to PlatformFallbackIcon.Vector(Icons.Filled.Folder),
)

fun systemCollectionFallbackIcon(
    platformId: String,
    platformName: String,
    platformInternalName: String? = null,
): PlatformFallbackIcon? {
    // Only platformId is used for the lookup. Any id outside the four system collections, such as
    // that of a real platform, gets null.
    return platformFallbackVisualsById[platformId]
}
