package com.obnelia.launcher.ui.home.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.data.preferences.MainScreenMirrorPreferences
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.managers.MainScreenMirrorManager
import com.obnelia.launcher.ui.home.SettingsUiState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class SettingsViewModel(
    private val platformRepository: PlatformRepository,
    private val dualScreenManager: DualScreenManager,
    private val mainScreenMirrorPreferences: MainScreenMirrorPreferences,
    private val mainScreenMirrorManager: MainScreenMirrorManager
) : ViewModel() {

    /**
     * Many collectors write to this one state, so they all use update, which re-reads the value
     * and retries if another writer changed it. This keeps one collector from overwriting a field
     * another just set.
     */
    private val _settingsUiState = MutableStateFlow(SettingsUiState())

    fun updateExternalRootPlatforms(sourceId: String) {
        // The work runs on the IO dispatcher, so it stays off the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            updateExternalRootPlatformsWork(sourceId)
        }
    }

    private fun observeDualScreenState() {
        viewModelScope.launch {
            // Each flow gets its own coroutine because collect suspends until its flow ends, so a
            // later collect in the same coroutine would never start. All of them are cancelled
            // together when viewModelScope is cleared.
            dualScreenManager.isSecondScreenConnected.collect { connected ->
                _settingsUiState.update { it.copy(isSecondScreenConnected = connected) }
            }
        }
        viewModelScope.launch {
            dualScreenManager.isDualScreenEnabled.collect { enabled ->
                _settingsUiState.update { it.copy(isDualScreenEnabled = enabled) }
            }
        }
        viewModelScope.launch {
            dualScreenManager.isSwapAvailable.collect { available ->
                _settingsUiState.update { it.copy(isSwapAvailable = available) }
            }
        }
        viewModelScope.launch {
            dualScreenManager.screenSwapAnimationStyle.collect { style ->
                _settingsUiState.update { it.copy(screenSwapAnimationStyle = style) }
            }
        }
        viewModelScope.launch {
            mainScreenMirrorPreferences.config.collect { config ->
                _settingsUiState.update { it.copy(mainScreenMirrorConfig = config) }
            }
        }
        viewModelScope.launch {
            mainScreenMirrorManager.projectionPermissionState.collect { state ->
                _settingsUiState.update { it.copy(mainScreenMirrorProjectionPermissionState = state) }
            }
        }
        viewModelScope.launch {
            mainScreenMirrorManager.isAccessibilityServiceEnabled.collect { enabled ->
                _settingsUiState.update { it.copy(mainScreenMirrorAccessibilityEnabled = enabled) }
            }
        }
    }

    private fun observePlatforms() {
        viewModelScope.launch {
            platformRepository.getAllPlatformsWithDetails().collect { platforms ->
                _settingsUiState.update {
                    // The first platform emission ends the loading state.
                    it.copy(
                        platforms = platforms,
                        isLoading = false
                    )
                }
            }
        }
    }

    /**
     * Observe platforms and update ROM counts whenever the platform list changes.
     */
    private fun observeRomCounts() {
        viewModelScope.launch {
            // This is a separate subscription to the same repository flow that observePlatforms
            // collects, so the counts are recomputed on every platform emission.
            platformRepository.getAllPlatformsWithDetails().collect { platforms ->
                refreshRomCountsInternal(platforms)
            }
        }
    }

    /**
     * Refresh ROM counts for the current platforms, then the ROM root game counts.
     */
    @Suppress("unused") // Public API
    fun refreshRomCounts() {
        viewModelScope.launch {
            // This reuses the last platform list held in state rather than querying again.
            val platforms = _settingsUiState.value.platforms
            refreshRomCountsInternal(platforms)
            // This runs only after the ROM counts have been refreshed, in the same coroutine.
            refreshRomRootGameCounts()
        }
    }

}
