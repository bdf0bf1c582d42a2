package com.obnelia.launcher.ui.home.viewmodels

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.LauncherApplication
import com.obnelia.launcher.data.backup.BackupFile
import com.obnelia.launcher.data.backup.RestoreMode
import com.obnelia.launcher.domain.usecase.ExportBackupResult
import com.obnelia.launcher.domain.usecase.ExportBackupUseCase
import com.obnelia.launcher.domain.usecase.RestoreBackupResult
import com.obnelia.launcher.domain.usecase.RestoreBackupUseCase
import com.obnelia.launcher.ui.home.GameViewConfig
import com.obnelia.launcher.ui.home.GameViewMode
import com.obnelia.launcher.ui.home.SettingsUiState
import com.obnelia.launcher.ui.home.ViewSettingsDraft
import com.obnelia.launcher.ui.home.ViewSettingsSaveResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel dedicato alla schermata impostazioni: backup e restore.
 */
class SettingsViewModel(
    application: Application
) : ViewModel() {
    private val restoreBackupUseCase = RestoreBackupUseCase(application)
    private val exportBackupUseCase = ExportBackupUseCase(application)

    /**
     * Throws ClassCastException unless the application is a LauncherApplication.
     */
    private val viewConfigRepository =
        (application as LauncherApplication).appContainer.gameViewConfigRepository

    private val _gameViewConfigs = MutableStateFlow<Map<String, GameViewConfig>>(emptyMap())
    private val gameViewConfigs: StateFlow<Map<String, GameViewConfig>> = _gameViewConfigs.asStateFlow()

    private var observeViewConfigJob: Job? = null

    private var pendingBackup: BackupFile? = null

    private val _settingsUiState = MutableStateFlow(SettingsUiState())
    val settingsUiState: StateFlow<SettingsUiState> = _settingsUiState.asStateFlow()

    /**
     * The controller reads overrides through gameViewConfigs and publishes them back through
     * onOverridesUpdated; globalDefault is re-read on each call, so it follows later state
     * changes.
     */
    private val viewSettingsDraftController = ViewSettingsDraftController(
        scope = viewModelScope,
        viewConfigRepository = viewConfigRepository,
        gameViewConfigs = gameViewConfigs,
        globalDefault = { settingsUiState.value.globalDefaultConfig },
        onOverridesUpdated = { map -> _gameViewConfigs.value = map },
        startOverridesObserver = { jobRef -> observeViewConfigJob = jobRef }
    )

    fun setBackupRestoreMode(mode: RestoreMode) {
        _settingsUiState.update { state ->
            state.copy(
                backupUiState = state.backupUiState.copy(
                    restoreMode = mode
                )
            )
        }
    }

    fun setCreateBackupBeforeRestore(enabled: Boolean) {
        _settingsUiState.update { state ->
            state.copy(backupUiState = state.backupUiState.copy(createBackupBeforeRestore = enabled))
        }
    }

    fun cancelRestoreDialog() {
        // The private backup and the UI preview are cleared together so a later confirmRestore
        // cannot restore a dismissed file.
        pendingBackup = null
        _settingsUiState.update { state ->
            state.copy(
                backupUiState = state.backupUiState.copy(
                    pendingRestore = null,
                    restorePreview = null
                )
            )
        }
    }

    fun confirmRestore() {
        // Does nothing unless a backup was staged for restore.
        val backup = pendingBackup ?: return

        viewModelScope.launch {
            // Closes the dialog and drops the previous summary and error before any work, so the
            // UI shows only the running state.
            _settingsUiState.update { state ->
                state.copy(
                    backupUiState = state.backupUiState.copy(
                        isRunning = true,
                        restoreSummary = null,
                        errorMessage = null,
                        pendingRestore = null,
                        restorePreview = null
                    )
                )
            }

            // Read after the update above, so it reflects the toggle's value when the confirmation
            // job starts.
            if (settingsUiState.value.backupUiState.createBackupBeforeRestore) {
                val safetyBackupResult = exportBackupUseCase(
                    assetsBasePath = settingsUiState.value.scrapingAssetsPath,
                    includeAssets = true
                )

                when (safetyBackupResult) {
                    is ExportBackupResult.Error -> {
                        _settingsUiState.update { state ->
                            state.copy(
                                backupUiState = state.backupUiState.copy(
                                    isRunning = false,
                                    errorMessage = safetyBackupResult.message
                                )
                            )
                        }
                        // When the safety backup fails, the restore is never attempted;
                        // pendingBackup stays set even though the dialog state was cleared.
                        return@launch
                    }
                    is ExportBackupResult.Success -> {
                        // Launches a separate IO job that is not awaited, so the backup list
                        // refreshes while the restore below is already running.
                        refreshBackupFiles()
                    }
                }
            }

            // The mode is read from the current state when the restore starts, and merge is always
            // true here.
            when (
                val result = restoreBackupUseCase(
                    backupFile = backup,
                    mode = settingsUiState.value.backupUiState.restoreMode,
                    merge = true
                )
            ) {
                is RestoreBackupResult.Success -> {
                    // pendingBackup is cleared only on success; after an error it remains, so
                    // confirmRestore can run again with the same file.
                    pendingBackup = null
                    _settingsUiState.update { state ->
                        state.copy(
                            backupUiState = state.backupUiState.copy(
                                isRunning = false,
                                restoreSummary = result.summary,
                                errorMessage = null
                            )
                        )
                    }
                }

                is RestoreBackupResult.Error -> {
                    // The summary stays null because it was cleared when the job started.
                    _settingsUiState.update { state ->
                        state.copy(
                            backupUiState = state.backupUiState.copy(
                                isRunning = false,
                                errorMessage = result.message
                            )
                        )
                    }
                }
            }
        }
    }

    private fun observeViewConfigOverrides() {
        viewSettingsDraftController.observeOverrides()
    }

    fun openViewSettingsDraft(
        mode: GameViewMode,
        platformId: String?,
        platformName: String?,
        hasExistingOverride: Boolean
    ) {
        viewSettingsDraftController.openDraft(mode, platformId, platformName, hasExistingOverride)
    }

    fun updateViewSettingsDraft(transform: (ViewSettingsDraft) -> ViewSettingsDraft) {
        viewSettingsDraftController.updateDraft(transform)
    }

    fun discardViewSettingsDraft() {
        viewSettingsDraftController.discardDraft()
    }

    fun saveDraftForAllPlatforms() {
        viewSettingsDraftController.saveDraftForAllPlatforms()
    }

    /**
     * The outcome is delivered through the callback rather than through settingsUiState.
     */
    fun saveDraftToPlatform(onResult: (ViewSettingsSaveResult) -> Unit) {
        viewSettingsDraftController.saveDraftToPlatform(onResult)
    }

    fun resetPlatformOverride(onResult: (ViewSettingsSaveResult) -> Unit) {
        viewSettingsDraftController.resetPlatformOverride(onResult)
    }

    fun removePlatformViewOverride(platformId: String) {
        viewSettingsDraftController.removeOverride(platformId)
    }

    fun removeAllViewOverrides() {
        viewSettingsDraftController.removeAllOverrides()
    }

    fun dismissRestoreSummary() {
        _settingsUiState.update { state ->
            state.copy(backupUiState = state.backupUiState.copy(restoreSummary = null))
        }
    }

    /**
     * The default path is taken from the state at call time, not at construction.
     */
    private fun refreshBackupFiles(assetsBasePath: String = settingsUiState.value.scrapingAssetsPath) {
        viewModelScope.launch(Dispatchers.IO) {
            refreshBackupFilesTask(assetsBasePath)
        }
    }

}
