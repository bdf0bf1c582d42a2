package com.obnelia.launcher.ui.home.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.data.preferences.WebUploadPreferences
import com.obnelia.launcher.data.repositories.RomRootsRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.managers.WebUploadServerManager
import com.obnelia.launcher.ui.home.SettingsUiState
import com.obnelia.launcher.ui.home.settings.WebUploadFolderAccess
import com.obnelia.launcher.webupload.RomFolderWritability
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

class SettingsViewModel(
    private val romRootsRepository: RomRootsRepository,
    private val platformRepository: PlatformRepository,
    private val webUploadServerManager: WebUploadServerManager,
    private val webUploadPreferences: WebUploadPreferences,
    private val romFolderWritability: RomFolderWritability,
) : ViewModel() {
    private val _settingsUiState = MutableStateFlow(SettingsUiState())
    /**
     * Persisted grants are read at call time, so a grant change alone does not re-emit platform
     * details; refreshWebUploadFolderAccess rebuilds the list for that case.
     */
    private fun buildWebUploadFolderAccess(details: List<PlatformWithDetails>): List<WebUploadFolderAccess> =
        com.obnelia.launcher.ui.home.settings.buildWebUploadFolderAccess(details, romFolderWritability.persistedGrants())
    private fun observeWebUpload() {
        // Each observer copies only its own field into the shared state.
        observe(webUploadServerManager.state) { state, server ->
            state.copy(webUploadServerState = server)
        }
        observe(webUploadPreferences.port) { state, port ->
            state.copy(webUploadPort = port)
        }
        observe(webUploadPreferences.idleTimeoutMinutes) { state, minutes ->
            state.copy(webUploadIdleTimeoutMinutes = minutes)
        }
        observe(platformRepository.allPlatformsWithDetails) { state, details ->
            state.copy(webUploadFolderAccess = buildWebUploadFolderAccess(details))
        }
    }
    /**
     * The server state field changes only when the manager's state flow emits.
     */
    fun setWebUploadServerEnabled(enabled: Boolean) {
        if (enabled) {
            webUploadServerManager.requestStart()
        } else {
            webUploadServerManager.requestStop()
        }
    }
    fun setWebUploadPort(port: Int) {
        webUploadPreferences.setPort(port)
    }
    fun setWebUploadIdleTimeout(minutes: Int) {
        webUploadPreferences.setIdleTimeoutMinutes(minutes)
    }
    fun forgetWebUploadPairedDevices() {
        webUploadServerManager.clearPairedSessions()
    }
    fun refreshWebUploadFolderAccess() {
        viewModelScope.launch {
            // first() takes one snapshot and stops, so this refresh never adds a second long-lived
            // collector.
            val details = platformRepository.allPlatformsWithDetails.first()
            _settingsUiState.update {
                it.copy(webUploadFolderAccess = buildWebUploadFolderAccess(details))
            }
        }
    }
    private fun observeRomRoots() {
        viewModelScope.launch {
            // combine waits until both root sets have emitted once, then rebuilds the folders on
            // every change to either.
            combine(
                romRootsRepository.userRoots,
                romRootsRepository.ignoredAutoRoots,
            ) { userRoots, ignoredAutoRoots ->
                userRoots to ignoredAutoRoots
            }.collect { (userRoots, ignoredAutoRoots) ->
                refreshRomRootFolders(userRoots, ignoredAutoRoots)
            }
        }
    }
    /**
     * Uses the current values of both root sets, so a refresh runs without waiting for either flow
     * to emit.
     */
    fun refreshRomRootFolders() {
        refreshRomRootFolders(
            romRootsRepository.userRoots.value,
            romRootsRepository.ignoredAutoRoots.value,
        )
    }
    private fun refreshRomRootFolders(userRoots: Set<String>, ignoredAutoRoots: Set<String>) {
        // Each call launches its own job on the IO dispatcher, and the result replaces both folder
        // fields together.
        viewModelScope.launch(Dispatchers.IO) {
            val items = buildRomRootItems(userRoots, ignoredAutoRoots)
            val gameCounts = buildRomRootGameCounts(items)
            _settingsUiState.update { it.copy(romRootFolders = items, romRootGameCounts = gameCounts) }
        }
    }
}
