package com.obnelia.launcher.ui.home.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf

/** Provides the active [SettingsModalHostState] when embedded in settings. */
val LocalSettingsModalHost = staticCompositionLocalOf<SettingsModalHostState?> { null }

/**
 * Shows [content] through the settings modal host when one is provided, otherwise composes it in place.
 */
@Composable
fun SettingsModal(content: @Composable () -> Unit) {
    val host = LocalSettingsModalHost.current
    if (host == null) {
        content()
        return
    }

    // Lets the shown entry render the latest content without showing it again.
    val currentContent by rememberUpdatedState(content)
    // Keyed on host only, so a new host dismisses the old entry first.
    DisposableEffect(host) {
        // The same instance goes to show and dismiss, which lets dismiss find this entry.
        val entryContent: @Composable () -> Unit = { currentContent() }
        host.show(entryContent)
        onDispose {
            host.dismiss(entryContent)
        }
    }
}
