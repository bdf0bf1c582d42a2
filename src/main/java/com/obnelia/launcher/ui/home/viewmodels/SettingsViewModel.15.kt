package com.obnelia.launcher.ui.home.viewmodels

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.retroachievements.toRaFailureReason
import com.obnelia.launcher.domain.usecase.retroachievements.ClearRaUserDataUseCase
import com.obnelia.launcher.domain.usecase.retroachievements.GetRaUserSummaryUseCase
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.events.DataEvent
import com.obnelia.launcher.ui.home.RetroAchievementsTestState
import com.obnelia.launcher.ui.home.SettingsUiState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SettingsViewModel
    constructor(
        private val scrapingSettingsRepository: ScrapingSettingsRepository,
        private val getRaUserSummary: GetRaUserSummaryUseCase,
        private val clearRaUserData: ClearRaUserDataUseCase,
        private val appEventBus: AppEventBus,
    ) : ViewModel() {
        private val _settingsUiState = MutableStateFlow(SettingsUiState())

        // RetroAchievements settings actions
        fun setRetroAchievementsUsername(username: String) {
            // Read before the write below so the change check compares against the old value.
            val currentUsername = scrapingSettingsRepository.getRetroAchievementsUsername()
            val value = username.trim()
            if (value.isEmpty()) {
                scrapingSettingsRepository.clearRetroAchievementsUsername()
            } else {
                scrapingSettingsRepository.setRetroAchievementsUsername(value)
            }

            // Any earlier test result or sync flag belonged to the previous credentials, so both
            // are reset on every edit.
            _settingsUiState.update {
                it.copy(
                    retroAchievementsTestState = RetroAchievementsTestState.Idle,
                    isRetroAchievementsSyncing = false,
                )
            }
            // Invalidated on every call, even when the username is unchanged.
            getRaUserSummary.invalidate()
            // Compared against the trimmed input, so whitespace-only edits never wipe cached user
            // data; an empty input still differs from any stored username.
            if (currentUsername != value) {
                // Runs on IO, so the clear may finish after this method returns.
                viewModelScope.launch(Dispatchers.IO) { clearRaUserData() }
            }
        }

        fun setRetroAchievementsApiKey(apiKey: String) {
            val currentApiKey = scrapingSettingsRepository.getRetroAchievementsApiKey()
            val value = apiKey.trim()
            if (value.isEmpty()) {
                scrapingSettingsRepository.clearApiKey("retroachievements")
            } else {
                scrapingSettingsRepository.setApiKey("retroachievements", value)
            }
            _settingsUiState.update {
                it.copy(
                    retroAchievementsTestState = RetroAchievementsTestState.Idle,
                    isRetroAchievementsSyncing = false,
                )
            }
            getRaUserSummary.invalidate()
            // Same rule as for the username: stored user data is cleared only when the trimmed key
            // differs.
            if (currentApiKey != value) {
                viewModelScope.launch(Dispatchers.IO) { clearRaUserData() }
            }
        }

        fun disconnectRetroAchievements() {
            scrapingSettingsRepository.clearRetroAchievementsCredentials()
            getRaUserSummary.invalidate()
            _settingsUiState.update {
                it.copy(
                    retroAchievementsTestState = RetroAchievementsTestState.Idle,
                    isRetroAchievementsSyncing = false,
                )
            }
            // Disconnecting always clears user data, with no change check.
            viewModelScope.launch(Dispatchers.IO) { clearRaUserData() }
        }

        fun testRetroAchievementsConnection() {
            _settingsUiState.update {
                it.copy(
                    retroAchievementsTestState = RetroAchievementsTestState.Testing,
                )
            }

            // Launched on viewModelScope's default main dispatcher; the Testing state set above
            // stays until the result arrives.
            viewModelScope.launch {
                val result = getRaUserSummary(true)

                val state: RetroAchievementsTestState =
                    result.fold(
                        onSuccess = { dto ->
                            RetroAchievementsTestState.Success(
                                dto.username,
                                dto.totalPoints,
                                dto.totalSoftcorePoints,
                            )
                        },
                        onFailure = { t ->
                            Log.w("SettingsViewModel.RA", "Test connection failed", t)
                            RetroAchievementsTestState.Failure(t.toRaFailureReason())
                        },
                    )

                _settingsUiState.update {
                    it.copy(
                        retroAchievementsTestState = state,
                    )
                }

                // On failure no event is emitted and no sync starts.
                if (state is RetroAchievementsTestState.Success) {
                    appEventBus.tryEmitData(DataEvent.RaProfileUpdated)
                    // Test passed (summary loaded) — kick off a background sync
                    launchRetroAchievementsSync(force = false)
                }
            }
        }

        fun syncRetroAchievementsData() {
            // A manual sync always forces, while a passed test starts one with force = false.
            launchRetroAchievementsSync(force = true)
        }

    }
