/*
 * Immutable value pairing a game tile list with a clear-platform-info flag.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.GameTile

data class DualScreenGameContext(
    val games: List<GameTile>,
    val shouldClearPlatformInfo: Boolean,
)
