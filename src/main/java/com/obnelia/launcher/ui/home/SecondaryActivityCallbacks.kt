package com.obnelia.launcher.ui.home

import androidx.compose.ui.geometry.Rect

/**
 * External concerns the secondary activity relies on: the current display ID, system settings,
 * launch execution, app restart, toasts, and pre-launch resolution of a tile.
 */
interface SecondaryActivityCallbacks {
    /**
     * Nullable, unlike the display ID that executeLaunch requires, so callers must handle a
     * missing display.
     */
    val displayId: Int?
    fun openSystemSettings()
    fun executeLaunch(gameTile: GameTile, displayId: Int)
    fun launchGame(gameTile: GameTile)
    fun restartApp()
    fun showToast(message: String, longDuration: Boolean = false)
    fun resolveBeforeLaunch(gameTile: GameTile, bounds: Rect?)
}
