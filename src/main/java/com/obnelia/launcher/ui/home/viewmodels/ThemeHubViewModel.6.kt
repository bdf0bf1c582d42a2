package com.obnelia.launcher.ui.home.viewmodels

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.data.entities.InstalledTheme
import com.obnelia.launcher.data.themes.ThemeIncompatibleAppVersionException
import com.obnelia.launcher.data.themes.ThemeInstaller
import com.obnelia.launcher.data.themes.ThemeRepository
import com.obnelia.launcher.data.themes.ThemeTransferManager
import com.obnelia.launcher.domain.theme.ThemeApplyCoverage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ThemeHubViewModel(
    private val themeRepository: ThemeRepository,
    private val installer: ThemeInstaller,
    private val themeTransfers: ThemeTransferManager,
) : ViewModel() {

    private val _uiState: MutableStateFlow<UiState> = MutableStateFlow(UiState())

    /**
     * Import the on-device folder at [sourceFolderUri]. A collision that needs
     * confirmation is held for a prompt; otherwise the installed theme goes
     * through the shared import finish.
     */
    fun importFromFolder(sourceFolderUri: String) {
        // The flag is set before the coroutine is launched, so a repeated call before the first
        // one finishes returns here instead of starting a second import.
        if (_uiState.value.importInProgress) return
        _uiState.update { it.copy(importInProgress = true) }
        viewModelScope.launch {
            installer.prepareLocalImport(
                sourceFolderUri = sourceFolderUri,
                nowEpochMillis = System.currentTimeMillis(),
            )
                .onSuccess { outcome ->
                    when (outcome) {
                        is ThemeInstaller.LocalImportOutcome.Installed ->
                            finishLocalImport(outcome.theme)
                        is ThemeInstaller.LocalImportOutcome.CollisionRequiresConfirmation ->
                            _uiState.update {
                                // The collision is kept whole so that confirmImportOverwrite can
                                // reuse its sourceFolderUri.
                                it.copy(importInProgress = false, pendingImportCollision = outcome)
                            }
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(importInProgress = false, notice = importFailureNotice(error))
                    }
                }
        }
    }

    /**
     * User confirmed the pending import collision: install from the same
     * folder, overwriting the existing theme.
     */
    fun confirmImportOverwrite() {
        val collision = _uiState.value.pendingImportCollision ?: return
        // This is checked after the collision lookup, so a call during another import returns
        // early and leaves the prompt pending.
        if (_uiState.value.importInProgress) return
        _uiState.update {
            // The prompt is cleared before the install runs, and a failed install does not restore
            // it, so the user must import again to retry.
            it.copy(importInProgress = true, pendingImportCollision = null)
        }
        viewModelScope.launch {
            installer.installFromLocalFolder(
                sourceFolderUri = collision.sourceFolderUri,
                nowEpochMillis = System.currentTimeMillis(),
            )
                .onSuccess { theme -> finishLocalImport(theme) }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(importInProgress = false, notice = importFailureNotice(error))
                    }
                }
        }
    }

    /** User dismissed the overwrite confirmation prompt. */
    fun cancelImportOverwrite() {
        _uiState.update {
            it.copy(pendingImportCollision = null)
        }
    }

    /** Shared success tail for an import once an install actually happened. */
    private suspend fun finishLocalImport(theme: InstalledTheme) {
        // Missing assets do not fail the import; the theme stays installed and the notice reports
        // only the count, for example 3 unresolved paths give missingCount = 3.
        val missing = themeRepository.unresolvedAssetPaths(theme.id)
        val manifest = themeRepository.loadResolvedManifest(theme.id)
        val sheet = if (manifest == null) {
            buildApplySheetFallback(theme)
        } else {
            // buildApplySheet may return null even with a manifest, so both paths end in the
            // fallback and an installed theme always gets an apply sheet.
            buildApplySheet(manifest) ?: buildApplySheetFallback(theme)
        }
        _uiState.update {
            it.copy(
                importInProgress = false,
                notice = if (missing.isEmpty()) {
                    null
                } else {
                    HubNotice.InstalledWithMissing(
                        themeName = theme.name,
                        missingCount = missing.size,
                    )
                },
                applySheet = sheet,
                pendingImportCollision = null,
            )
        }
    }

    /** Incompatible-version failures get their own notice, everything else is generic. */
    private fun importFailureNotice(error: Throwable): HubNotice =
        if (error is ThemeIncompatibleAppVersionException) {
            HubNotice.Incompatible
        } else {
            HubNotice.ImportFailed
        }

    /**
     * A notice is shown once; the UI clears it here so the same notice is not shown again.
     */
    fun consumeNotice() {
        _uiState.update { it.copy(notice = null) }
    }

    /** Run a per-theme mutation, keeping that card disabled while it is in flight. */
    private fun mutate(themeId: String, action: suspend () -> Unit) {
        // busyThemeIds is a set, so a second call for the same theme is dropped and does not
        // queue.
        if (themeId in _uiState.value.busyThemeIds) return
        // A theme with an active transfer is treated as busy even though it is not in
        // busyThemeIds, so no mutation starts while that transfer runs.
        if (themeTransfers.transfers.value[themeId]?.active == true) return
        _uiState.update { it.copy(busyThemeIds = it.busyThemeIds + themeId) }
        viewModelScope.launch {
            // A failed mutation must not leave the card disabled or crash;
            // it is logged and the busy flag is cleared regardless.
            runCatching { action() }
                .onFailure { error ->
                    Log.w("ThemeHubViewModel", "mutate($themeId) failed", error)
                }
            _uiState.update { it.copy(busyThemeIds = it.busyThemeIds - themeId) }
        }
    }

    suspend fun resolveInstalledPreview(themeId: String): String? =
        themeRepository.installedThemePreviewUri(themeId)

    suspend fun resolveInstalledScreenshots(themeId: String): List<String> =
        themeRepository.installedThemeScreenshotUris(themeId)

    /**
     * The capability sections a theme declares, with each section's per-appearance
     * coverage, read from the resolved manifest. Empty when the manifest is unavailable.
     */
    suspend fun resolveAppearanceCoverage(
        themeId: String,
    ): List<ThemeApplyCoverage.AppearanceCoverage> =
        themeRepository.loadResolvedManifest(themeId)
            ?.let { ThemeApplyCoverage.appearanceCoverage(it) }
            .orEmpty()

}
