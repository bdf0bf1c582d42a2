/*
 * Keeps one HotkeyManager across recompositions, gives it each new HotkeyConfig, and resets it
 * when the composable leaves the composition.
 */
package com.obnelia.launcher.ui.home.input

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import com.obnelia.launcher.input.HotkeyConfig
import com.obnelia.launcher.input.HotkeyManager

@Composable
fun rememberHomeHotkeyManager(hotkeyConfig: HotkeyConfig): HotkeyManager {
    val hotkeyManager = remember { HotkeyManager() }

    DisposableEffect(hotkeyManager) {
        onDispose {
            hotkeyManager.reset()
        }
    }

    // Keyed on the config, so updateConfig runs on the first composition and again after every
    // config change.
    LaunchedEffect(hotkeyConfig) {
        hotkeyManager.updateConfig(hotkeyConfig)
    }

    return hotkeyManager
}
