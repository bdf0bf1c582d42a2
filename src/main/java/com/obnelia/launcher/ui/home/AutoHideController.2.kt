package com.obnelia.launcher.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import kotlinx.coroutines.delay

@Composable
fun rememberAutoHideController(settings: AutoHideSettings): AutoHideController {
    // Created once; later settings changes reach the controller only through the effects below.
    val controller = remember { AutoHideController(settings) }

    // Mantener settings sincronizados con el controller
    LaunchedEffect(settings.autoHideActionBar) {
        // Settings are pushed only when this flag is off. While it is on, the timer effect below
        // reads settings directly.
        if (!settings.autoHideActionBar) {
            controller.updateSettings(settings)
        }
    }

    LaunchedEffect(settings.autoHidePlatformsList) {
        if (!settings.autoHidePlatformsList) {
            controller.updateSettings(settings)
        }
    }

    LaunchedEffect(settings.autoHideStatusBar) {
        if (!settings.autoHideStatusBar) {
            controller.updateSettings(settings)
        }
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
