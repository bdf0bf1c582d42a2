/*
 * Exposes home-screen operations as function-typed properties, so InputResultHandler can run
 * platform navigation, search, launches and game lookups without holding the screen's state
 * itself.
 */
package com.obnelia.launcher.ui.home.input

import androidx.compose.ui.geometry.Rect
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.GameTile

/**
 * Callback interface invoked by InputResultHandler for each InputResult.
 */
interface InputResultCallbacks {
    val releaseL1: () -> Unit
    val releaseR1: () -> Unit
    val navigateToPreviousPlatform: (playSound: Boolean, updateL1Visual: Boolean) -> Unit
    val navigateToNextPlatform: (playSound: Boolean, updateR1Visual: Boolean) -> Unit
    val enterPlatform: () -> Unit
    val exitToPlatformBrowser: () -> Unit
    val openPlatformOptions: () -> Unit
    val openSearch: () -> Unit
    val launchLastPlayed: () -> Unit
    val triggerRandomGame: () -> Unit
    /**
     * Returns null when no tile exists at that index, and the handler then opens no game options.
     */
    val getGameAtIndex: (index: Int) -> GameTile?
    val getActiveCardBounds: () -> Rect?
    val getActivePlatformForSettings: () -> PlatformWithDetails?
}
