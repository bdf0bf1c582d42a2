/*
 * Merges the visible platform and game counts with a storage reading into one state flow for the
 * widget. Storage is read once when collection starts and again on each refresh signal, and
 * mapLatest cancels a read still running when a newer signal arrives. Upstream collection stops
 * five seconds after the last subscriber leaves.
 */
package com.obnelia.launcher.managers

import com.obnelia.launcher.data.dao.PlatformDao
import com.obnelia.launcher.data.dao.RomDao
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@Singleton
class SystemStatsWidgetManager @Inject constructor(
    platformDao: PlatformDao,
    romDao: RomDao,
    private val storageSnapshotReader: SystemStatsStorageSnapshotReader,
    private val applicationScope: CoroutineScope
) {
    /**
     * Replay of one hands the last refresh to the storage flow when it restarts after sharing
     * stopped.
     */
    private val storageRefreshes = MutableSharedFlow<Unit>(
        replay = 1,
        extraBufferCapacity = 1
    )

    /**
     * combine emits only after all three sources have produced a value, so the default state shows
     * until then.
     */
    val uiState: StateFlow<SystemStatsWidgetUiState> = combine(
        platformDao.observeVisiblePlatformCount(),
        romDao.observeVisibleGameCount(),
        storageRefreshes
            .onStart { emit(Unit) }
            .mapLatest { storageSnapshotReader.read() }
    ) { platformCount, totalGames, storageVolumes ->
        SystemStatsWidgetUiState(
            platformCount = platformCount,
            totalGames = totalGames,
            internalStorage = storageVolumes.internal,
            externalStorage = storageVolumes.external
        )
    }.stateIn(
        scope = applicationScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = SystemStatsWidgetUiState()
    )

    fun refresh() {
        // Fall back to a suspending emit when the buffer is full.
        if (!storageRefreshes.tryEmit(Unit)) {
            applicationScope.launch { storageRefreshes.emit(Unit) }
        }
    }
}
