/*
 * Resolves a tile's platform display name, falling back to the raw id.
 */
package com.obnelia.launcher

import com.obnelia.launcher.ui.home.GameTile

// region PlatformNameResolver
internal class ResolveLaunchPlatformNameLoader(
    private val activity: SecondaryDisplayActivity,
    private val gameTile: GameTile,
) {
    suspend fun load(): String {
        val platformId = gameTile.platformId.orEmpty()
        val platform = activity.platformRepository.getPlatformById(platformId)
        // An unknown platform yields its id, and a null id yields an empty string.
        return platform?.displayName ?: platformId
    }
}
// endregion
