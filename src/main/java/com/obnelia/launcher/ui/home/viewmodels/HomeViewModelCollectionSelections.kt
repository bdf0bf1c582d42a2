/*
 * Picks per-screen background selections for game tiles by delegation.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.GameTile

/**
 * Passes all three arguments unchanged to firstPerScreenBackgroundSelections and returns its
 * result directly.
 */
private suspend fun HomeViewModel.collectionSelections(
    games: List<GameTile>,
    primarySettings: HomeViewModel.ScreenBackgroundMediaSettings,
    secondarySettings: HomeViewModel.ScreenBackgroundMediaSettings
): HomeViewModel.PerScreenBackgroundSelections =
    firstPerScreenBackgroundSelections(games, primarySettings, secondarySettings)
