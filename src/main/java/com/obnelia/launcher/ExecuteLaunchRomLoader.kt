package com.obnelia.launcher

import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.ui.home.GameTile

// region RomLoader
internal class ExecuteLaunchRomLoader(
    private val activity: SecondaryDisplayActivity,
    private val gameTile: GameTile,
) {
    /**
     * Nullable result: callers must handle a tile with no matching ROM entry.
     */
    suspend fun load(): RomEntry? = activity.romRepository.getRomById(gameTile.id, gameTile.platformId)
}
// endregion
