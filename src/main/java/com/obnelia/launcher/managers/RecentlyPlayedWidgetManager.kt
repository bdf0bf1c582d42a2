/*
 * Holds a shared, cached state of up to five recently played game tiles for a home widget. Each
 * signal on the refresh flow, plus one when collection starts, clears the visual cache and reloads
 * the tiles on the IO dispatcher. Data events that can affect recently played games send such a
 * signal through refresh.
 */
package com.obnelia.launcher.managers

import com.obnelia.launcher.domain.usecase.GetHomeDataUseCase
import com.obnelia.launcher.events.AppEventBus
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@Singleton
class RecentlyPlayedWidgetManager @Inject constructor(
    private val getHomeDataUseCase: GetHomeDataUseCase,
    appEventBus: AppEventBus,
    private val applicationScope: CoroutineScope
) {
    /**
     * Replay of one plus one extra buffer slot lets tryEmit succeed in most cases without
     * suspending.
     */
    private val refreshes = MutableSharedFlow<Unit>(
        replay = 1,
        extraBufferCapacity = 1
    )

    /**
     * Upstream stops five seconds after the last collector leaves; until the first load finishes,
     * subscribers see the default state with isLoading true.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val uiState: StateFlow<RecentlyPlayedWidgetUiState> = refreshes
        .onStart { emit(Unit) }
        .mapLatest {
            // mapLatest cancels an unfinished load when a newer refresh arrives, so only the
            // newest result is published.
            getHomeDataUseCase.clearVisualCache()
            val tiles = getHomeDataUseCase.getRecentlyPlayedGameTiles(
                RECENTLY_PLAYED_WIDGET_LIMIT
            )
            RecentlyPlayedWidgetUiState(games = tiles, isLoading = false)
        }
        .flowOn(Dispatchers.IO)
        .stateIn(
            scope = applicationScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = RecentlyPlayedWidgetUiState()
        )

    init {
        appEventBus.dataEvents
            .onEach { event ->
                if (dataEventTouchesRecentlyPlayed(event)) refresh()
            }
            .launchIn(applicationScope)
    }

    fun refresh() {
        // If the buffer is full, the signal is sent with a suspending emit in the application
        // scope instead of being dropped.
        if (!refreshes.tryEmit(Unit)) {
            applicationScope.launch { refreshes.emit(Unit) }
        }
    }
}
