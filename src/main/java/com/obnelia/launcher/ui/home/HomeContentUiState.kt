/*
 * Immutable snapshot of the home browse screen: games, platforms, the selected platform and game,
 * the pending scroll target, loading status, total count and the animating game. The defaults
 * describe an empty screen.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.browse.Arrival
import com.obnelia.launcher.ui.home.browse.BrowseScrollTarget

/**
 * The default scroll target is an instant arrival with sequence 0, so nothing is animated before
 * the first real target arrives.
 */
data class HomeContentUiState(
    val games: List<GameTile> = emptyList(),
    val platforms: List<PlatformWithDetails> = emptyList(),
    val activePlatformIndex: Int = 0,
    /** Identity of the browsed platform. */
    val activePlatformId: String? = null,
    val activeGameIndex: Int = 0,
    val scrollTarget: BrowseScrollTarget =
        BrowseScrollTarget(arrival = Arrival.Instant, seq = 0),
    val isPlatformLoading: Boolean = false,
    val totalGameCount: Int = 0,
    val animatingGameId: String? = null,
)
