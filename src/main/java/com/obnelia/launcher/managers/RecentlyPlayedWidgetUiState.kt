/*
 * Widget state; the defaults mean still loading with no games.
 */
package com.obnelia.launcher.managers

import com.obnelia.launcher.ui.home.GameTile

data class RecentlyPlayedWidgetUiState(
    val games: List<GameTile> = emptyList(),
    val isLoading: Boolean = true
)
