/*
 * Loads the tile's ROM entry through the activity's repository.
 */
package com.obnelia.launcher

import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.ui.home.GameTile

// region RomLoader
internal class ExecuteLaunchRomLoader(
    private val activity: SecondaryDisplayActivity,
    private val gameTile: GameTile,
) {
    /**
     * A null platform id skips the lookup and yields null.
     */
    suspend fun load(): RomEntry? = gameTile.platformId?.let { activity.romRepository.getRomById(gameTile.id, it) }
}
// endregion
