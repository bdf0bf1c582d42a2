package com.obnelia.launcher.ui.home.viewmodels

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.data.backup.BackupFile
import com.obnelia.launcher.domain.usecase.ExportBackupResult
import com.obnelia.launcher.domain.usecase.ExportBackupUseCase
import com.obnelia.launcher.domain.usecase.ImportBackupResult
import com.obnelia.launcher.domain.usecase.ImportBackupUseCase
import com.obnelia.launcher.ui.home.SettingsUiState
import com.obnelia.launcher.ui.home.SystemCollections
import com.obnelia.launcher.ui.home.settings.GeneralTab
import com.obnelia.launcher.ui.home.settings.PlatformEditorTab
import com.obnelia.launcher.ui.home.settings.navigation.SettingsTabSwitchPolicy
import com.obnelia.launcher.ui.home.settings.visiblePlatformEditorTabs
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SettingsViewModel(
    private val exportBackupUseCase: ExportBackupUseCase,
    private val importBackupUseCase: ImportBackupUseCase,
) : ViewModel() {
    private val _settingsUiState = MutableStateFlow(SettingsUiState())

    fun setPlatformEditorTab(tab: PlatformEditorTab) {
        updateSettingsState { current ->
            current.copy(platformEditorTab = tab)
        }
    }

    fun cyclePlatformEditorTab(delta: Int) {
        updateSettingsState { current ->
            val isSystemCollectionPlatform = current.editingPlatform
                ?.let { SystemCollections.isSystemCollection(it.platform.id) } == true
            val tabs = visiblePlatformEditorTabs(isSystemCollectionPlatform)
            // A stored tab can be hidden for this platform, so the fallback to the first visible
            // tab keeps indexOf from returning -1.
            val currentTab = current.platformEditorTab.takeIf { it in tabs } ?: tabs.first()
            val currentIndex = tabs.indexOf(currentTab)
            // The returned index goes straight into tabs, so move must keep it within 0 until
            // tabs.size.
            val targetIndex = SettingsTabSwitchPolicy.move(
                currentIndex,
                delta,
                tabs.size,
            )
            current.copy(platformEditorTab = tabs[targetIndex])
        }
    }

    fun setGeneralTab(tab: GeneralTab) {
        updateSettingsState { current ->
            current.copy(generalTab = tab)
        }
    }

    fun cycleGeneralTab(delta: Int) {
        // Cycling follows the enum's declaration order, since the ordinal is the position in
        // values().
        val tabs = GeneralTab.values()
        updateSettingsState { current ->
            val targetIndex = SettingsTabSwitchPolicy.move(
                current.generalTab.ordinal,
                delta,
                tabs.size,
            )
            current.copy(generalTab = tabs[targetIndex])
        }
    }

    /**
     * The parsed backup is kept here, outside the UI state, which holds only the URI string and
     * file name.
     */
    private var pendingBackup: BackupFile? = null

    fun exportBackup(includeScrapedMetadata: Boolean = true) {
        viewModelScope.launch {
            // A new export clears any error left from an earlier attempt.
            _settingsUiState.update { it.copy(backupUiState = it.backupUiState.copy(isExporting = true, errorMessage = null)) }
            val result = exportBackupUseCase(
                scrapingAssetsPath = settingsUiState.value.scrapingAssetsPath,
                includeScrapedMetadata = includeScrapedMetadata,
            )
            when (result) {
                is ExportBackupResult.Success -> {
                    refreshBackupFiles()
                    _settingsUiState.update {
                        it.copy(backupUiState = it.backupUiState.copy(
                            isExporting = false,
                            exportResult = result.fileInfo,
                            errorMessage = null,
                        ))
                    }
                }
                is ExportBackupResult.Error -> {
                    // A failed export keeps the previous exportResult, because only the flag and
                    // the message change.
                    _settingsUiState.update {
                        it.copy(backupUiState = it.backupUiState.copy(
                            isExporting = false,
                            errorMessage = result.message,
                        ))
                    }
                }
            }
        }
    }

    fun onBackupFileSelected(uri: Uri) {
        viewModelScope.launch {
            _settingsUiState.update { it.copy(backupUiState = it.backupUiState.copy(errorMessage = null)) }
            when (val result = importBackupUseCase(uri)) {
                is ImportBackupResult.Success -> {
                    pendingBackup = result.backup
                    _settingsUiState.update {
                        it.copy(
                            backupUiState = it.backupUiState.copy(
                                pendingImportUri = uri.toString(),
                                pendingImportFileName = uri.lastPathSegment,
                            ),
                        )
                    }
                }
                is ImportBackupResult.Error -> {
                    // A failed import leaves pendingBackup and any earlier pending import fields
                    // as they were.
                    _settingsUiState.update {
                        it.copy(
                            backupUiState = it.backupUiState.copy(
                                errorMessage = result.message,
                            ),
                        )
                    }
                }
            }
        }
    }

}
