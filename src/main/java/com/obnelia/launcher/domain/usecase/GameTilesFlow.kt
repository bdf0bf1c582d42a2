/*
 * Turns each ROM list from the source flow into a list of game tiles for one platform, applying
 * per-game overrides to the platform's fallback visuals before emitting it.
 */
package com.obnelia.launcher.domain.usecase

import android.util.Log
import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.ui.home.GameTile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class GameTilesFlow(
    private val source: Flow<List<RomEntry>>,
    private val useCase: GetHomeDataUseCase,
    private val platformId: String
) : Flow<List<GameTile>> {
    override suspend fun collect(collector: FlowCollector<List<GameTile>>) {
        source.collect { roms ->
            // Get platform info for fallback visuals
            val platform = useCase.platformRepository.getPlatformById(platformId)
            val rawVisuals = useCase.platformToVisuals(platform)
            // Called once per incoming list, before the per-ROM loop.
            useCase.ensureGameOverridesPopulated()
            val tiles = roms.mapNotNull { rom ->
                try {
                    val tile = useCase.toGameTile(rom, useCase.applyGameOverride(rom, rawVisuals))
                    tile
                } catch (e: Exception) {
                    Log.e("GetHomeDataUseCase", "Failed to convert ROM to GameTile: ${rom.displayName}", e)
                    null
                }
            }
            collector.emit(tiles)
        }
    }
}
