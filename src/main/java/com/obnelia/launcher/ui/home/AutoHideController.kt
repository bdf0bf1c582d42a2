package com.obnelia.launcher.ui.home

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import kotlinx.coroutines.delay

/**
 * Owns the auto-hide visibility state for the action bar, the platforms list
 * and the status bar.
 */
@Stable
class AutoHideController(
    private var settings: AutoHideSettings,
) {
    /**
     * Each element starts visible exactly when its auto-hide flag is off.
     */
    var actionBarVisible by mutableStateOf(!settings.autoHideActionBar)
        private set
    var platformsListVisible by mutableStateOf(!settings.autoHidePlatformsList)
        private set
    var statusBarVisible by mutableStateOf(!settings.autoHideStatusBar)
        private set

    /** Incremented by [showOnTouch] when the action bar is revealed. */
    var actionBarHideTimerKey by mutableIntStateOf(0)
        private set
    /** Incremented by [showOnTouch] when the platforms list is revealed. */
    var platformsListHideTimerKey by mutableIntStateOf(0)
        private set
    /** Incremented by [showOnTouch] when the status bar is revealed. */
    var statusBarHideTimerKey by mutableIntStateOf(0)
        private set

    /** True if any element in the top bar (PlatformsList or StatusBar) is visible. */
    val topBarVisible: Boolean get() = platformsListVisible || statusBarVisible

    /** Reveals the auto-hidden elements and bumps their hide timer keys. */
    fun showOnTouch() {
        // Keys are bumped even when the element is already visible, so every touch produces a new
        // key value. Elements whose flag is off are left unchanged.
        if (settings.autoHideActionBar) {
            actionBarVisible = true
            actionBarHideTimerKey++
        }
        if (settings.autoHidePlatformsList) {
            platformsListVisible = true
            platformsListHideTimerKey++
        }
        if (settings.autoHideStatusBar) {
            statusBarVisible = true
            statusBarHideTimerKey++
        }
    }

    /** Shows hidden elements immediately whose auto-hide flag is off in [newSettings]; touches follow its flags. */
    fun updateSettings(newSettings: AutoHideSettings) {
        settings = newSettings
        // This only reveals elements. Turning a flag on hides nothing here, and no hide timer key
        // is bumped.
        if (!newSettings.autoHideActionBar && !actionBarVisible) actionBarVisible = true
        if (!newSettings.autoHidePlatformsList && !platformsListVisible) platformsListVisible = true
        if (!newSettings.autoHideStatusBar && !statusBarVisible) statusBarVisible = true
    }

    // Internal helpers that clear the visibility flags.
    internal fun hideActionBar() { actionBarVisible = false }
    internal fun hidePlatformsList() { platformsListVisible = false }
    internal fun hideStatusBar() { statusBarVisible = false }
}

@Composable
fun rememberAutoHideController(settings: AutoHideSettings): AutoHideController {
    // Created once; later settings changes reach the controller only through the effects below.
    val controller = remember { AutoHideController(settings) }

    // Mantener settings sincronizados con el controller
    LaunchedEffect(settings) {
        // Each change is pushed, so that a touch reveals by the current flags; the timer effects below
        // read settings directly.
        controller.updateSettings(settings)
    }

    // Temporizador para auto-ocultar action bar basado en activity
    LaunchedEffect(controller.actionBarHideTimerKey, settings.autoHideActionBar) {
        // A new actionBarHideTimerKey cancels this effect, so the 3000 ms countdown restarts and
        // hiding is postponed.
        if (settings.autoHideActionBar && controller.actionBarVisible) {
            delay(3000L)
            controller.hideActionBar()
        }
    }

    // Temporizador para auto-ocultar platforms list basado en activity
    LaunchedEffect(controller.platformsListHideTimerKey, settings.autoHidePlatformsList) {
        if (settings.autoHidePlatformsList && controller.platformsListVisible) {
            delay(3000L)
            controller.hidePlatformsList()
        }
    }

    // Temporizador para auto-ocultar status bar basado en activity
    LaunchedEffect(controller.statusBarHideTimerKey, settings.autoHideStatusBar) {
        if (settings.autoHideStatusBar && controller.statusBarVisible) {
            delay(3000L)
            controller.hideStatusBar()
        }
    }

    return controller
}
