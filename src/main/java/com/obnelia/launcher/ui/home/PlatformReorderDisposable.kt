/*
 * Forwards disposal of its effect to exitPlatformReorder with the five objects captured at
 * construction plus a fixed true flag, so leaving composition or restarting the effect runs that
 * exit.
 */
package com.obnelia.launcher.ui.home

import android.view.View
import androidx.compose.runtime.DisposableEffectResult
import com.obnelia.launcher.audio.SoundManager

class PlatformReorderDisposable(
    private val screenState: HomeScreenState,
    private val rootView: View,
    private val soundManager: SoundManager,
    private val settingsState: SettingsUiState,
    private val actions: HomeActions,
) : DisposableEffectResult {
    override fun dispose() {
        exitPlatformReorder(
            screenState,
            rootView,
            soundManager,
            settingsState,
            actions,
            true
        )
    }
}
