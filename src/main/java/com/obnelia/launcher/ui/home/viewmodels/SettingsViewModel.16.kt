package com.obnelia.launcher.ui.home.viewmodels

import android.util.Log
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.data.retroachievements.toRaFailureReason
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.events.DataEvent
import com.obnelia.launcher.ui.home.RetroAchievementsTestState
import com.obnelia.launcher.ui.home.SettingsUiState
import com.obnelia.launcher.ui.home.background.BackgroundStyle
import com.obnelia.launcher.ui.theme.AccentStyle
import com.obnelia.launcher.ui.theme.AppAccent
import com.obnelia.launcher.ui.theme.AppFont
import com.obnelia.launcher.ui.theme.AppTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsViewModel(
    private val appEventBus: AppEventBus,
) : ViewModel() {

    private val _settingsUiState = MutableStateFlow(SettingsUiState())

    /**
     * Syncs the RetroAchievements library off the main thread. A failure is surfaced through
     * the test state; a success keeps the current test state and announces a profile update.
     */
    private fun launchRetroAchievementsSync(force: Boolean) {
        viewModelScope.launch {
            _settingsUiState.update { it.copy(isRetroAchievementsSyncing = true) }
            val result = withContext(Dispatchers.IO) {
                // runCatching turns a thrown sync error into a Result, so the syncing flag below
                // is cleared on failure too.
                runCatching { retroAchievementsRepository.syncLibrary(force) }
            }
            // The flag and the test state change in one update, so the UI never sees syncing stop
            // without the matching failure.
            _settingsUiState.update { state ->
                val error = result.exceptionOrNull()
                // Success sets no success state. It leaves whatever test result was already shown.
                val testState = if (error == null) {
                    state.retroAchievementsTestState
                } else {
                    Log.w("SettingsViewModel.RA", "Library sync failed (force=$force)", error)
                    RetroAchievementsTestState.Failure(error.toRaFailureReason())
                }
                state.copy(
                    retroAchievementsTestState = testState,
                    isRetroAchievementsSyncing = false,
                )
            }
            // The profile event goes out only after a successful sync, and after the syncing flag
            // is cleared.
            if (result.isSuccess) {
                appEventBus.tryEmitData(DataEvent.RaProfileUpdated)
            }
        }
    }

    companion object {
        /** Builds a default state carrying only the visual identity settings. */
        internal fun seedVisualIdentity(
            appTheme: AppTheme,
            appAccent: AppAccent,
            accentStyle: AccentStyle,
            customAccentColorInt: Int,
            appFont: AppFont,
            fontSizeScale: Float,
            backgroundStyle: BackgroundStyle,
            adaptChromeToBackground: Boolean = true,
        ): SettingsUiState = SettingsUiState(
            adaptChromeToBackground = adaptChromeToBackground,
            appTheme = appTheme,
            appAccent = appAccent,
            accentStyle = accentStyle,
            customAccentColor = Color(customAccentColorInt),
            appFont = appFont,
            fontSizeScale = fontSizeScale,
            backgroundStyle = backgroundStyle,
        )
    }

    private data class CountsResult(
        val romCounts: Map<String, Int>,
        val hiddenCounts: Map<String, Int>,
        val favoritesCount: Int,
        val recentlyPlayedCount: Int,
    )
}
