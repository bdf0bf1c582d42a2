/*
 * Shows the main screen mirror widget across the whole slot, built from the given swap config and
 * mirror config.
 */
package com.obnelia.launcher.ui.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.managers.MainScreenMirrorManager
import com.obnelia.launcher.ui.secondary.widgets.MainScreenMirrorConfig
import com.obnelia.launcher.ui.secondary.widgets.MainScreenMirrorWidget

/** Main screen mirror shown in a widgets screen slot; renders nothing without a mirror manager. */
@Suppress("FunctionName")
internal class MainScreenMirrorSlot(
    private val mainScreenMirrorManager: MainScreenMirrorManager?,
    private val screenMode: DualScreenManager.SwapConfig,
    private val mainScreenMirrorConfig: MainScreenMirrorConfig,
) {
    /**
     * Composable entry point. isFocused is forwarded as the widget's isActivePage flag.
     */
    @Composable
    operator fun invoke(isFocused: Boolean) {
        // With a null mirror manager this composes nothing, leaving the slot empty rather than
        // failing.
        mainScreenMirrorManager?.let { manager ->
            MainScreenMirrorWidget(
                isActivePage = isFocused,
                config = screenMode,
                mirrorConfig = mainScreenMirrorConfig,
                manager = manager,
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}
