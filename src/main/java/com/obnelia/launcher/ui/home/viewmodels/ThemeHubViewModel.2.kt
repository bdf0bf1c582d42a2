package com.obnelia.launcher.ui.home.viewmodels

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.data.themes.ThemeRepository
import com.obnelia.launcher.domain.theme.ParsedTheme
import com.obnelia.launcher.domain.theme.SettingsGroup
import com.obnelia.launcher.domain.theme.ThemeApplyCoverage
import com.obnelia.launcher.domain.theme.ThemeApplySamples
import com.obnelia.launcher.domain.theme.ThemeComponentType
import com.obnelia.launcher.domain.theme.ThemeSettingsGroups
import com.obnelia.launcher.domain.usecase.ExportThemePackResult
import com.obnelia.launcher.domain.usecase.ExportThemePackUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ThemeHubViewModel(
    private val themeRepository: ThemeRepository,
    private val exportThemePack: ExportThemePackUseCase,
) : ViewModel() {

    private val _uiState = MutableStateFlow(UiState())

    /**
     * Export the current look as a theme pack. Ignored while an export is
     * already running; progress is published as [ExportState.Running].
     */
    fun exportCurrentLook(request: ExportThemePackUseCase.ExportRequest) {
        // Only one export runs at a time; a second request while one is in progress is dropped
        // rather than queued.
        if (_uiState.value.exportInProgress) return
        // The state is set before the coroutine starts, so a repeated call that arrives straight
        // after already sees it. Counts read 0 of 0 until the first progress callback.
        _uiState.update { it.copy(export = ExportState.Running(0, 0)) }
        viewModelScope.launch {
            val result = exportThemePack(request) { progress ->
                _uiState.update { state ->
                    // Only advance progress while the export is still marked running.
                    if (state.export is ExportState.Running) {
                        state.copy(export = ExportState.Running(progress.filesWritten, progress.fileCount))
                    } else {
                        state
                    }
                }
            }
            val export = when (result) {
                is ExportThemePackResult.Success -> {
                    // Warnings are logged and also kept on the Done state, so a successful export
                    // can still report them.
                    result.warnings.forEach { Log.w("ThemeHubViewModel", "Export warning: $it") }
                    ExportState.Done(result.exportId, result.assetCount, result.warnings)
                }
                is ExportThemePackResult.Failure -> ExportState.Failed(result.reason)
            }
            _uiState.update { it.copy(export = export) }
            // Runs after both success and failure, so the exported pack list is reloaded either
            // way.
            refreshExportedPackIds()
        }
    }

    /** Clear a finished export's result; does nothing while an export is running. */
    fun consumeExportResult() {
        // Clearing during an export would also stop progress, because the callback only advances a
        // Running state, and the guard on exports would no longer hold.
        if (!_uiState.value.exportInProgress) {
            _uiState.update { it.copy(export = null) }
        }
    }

    /**
     * Set which pack a component type draws from. Editor appearance only;
     * overlays are per-platform.
     */
    fun setSource(type: ThemeComponentType, themeId: String) {
        // Overlay sources are chosen per platform through overrides, so this call only accepts
        // appearance types.
        if (!type.isAppearance()) {
            Log.w("ThemeHubViewModel", "setSource ignored for non-appearance type $type (overlays are per-platform)")
            return
        }
        viewModelScope.launch {
            themeRepository.setSelection(type, themeId)
        }
    }

    /** Clear the selection for a component type. */
    fun clearSource(type: ThemeComponentType) {
        viewModelScope.launch {
            themeRepository.clearSelection(type)
        }
    }

    /** Disable the per-platform override for [type] on [platformId]. */
    fun revertOverride(platformId: String, type: ThemeComponentType) {
        viewModelScope.launch {
            themeRepository.setOverride(platformId, type, enabled = false)
        }
    }

    /**
     * Open the apply confirmation sheet for [themeId]. Ignored when the theme
     * is unknown, carries no recognised component types, or is already busy.
     */
    fun applyTheme(themeId: String) {
        val theme = _uiState.value.installedThemes.firstOrNull { it.id == themeId } ?: return
        // Entries that don't map to a component type are dropped. A pack left with no types never
        // opens a sheet.
        val types = theme.containsCsv.split(",").mapNotNull { Companion.componentTypeOrNull(it) }
        if (types.isEmpty() || themeId in _uiState.value.busyThemeIds) return
        // The theme is marked busy before the load starts, so repeated taps on the same theme are
        // ignored until its sheet is ready.
        _uiState.update { it.copy(busyThemeIds = it.busyThemeIds + themeId) }
        viewModelScope.launch {
            // Build the sheet from the pack's resolved manifest; fall back to the
            // installed-theme record when the manifest can't be loaded.
            val pack = themeRepository.loadResolvedManifest(themeId)
            val sheet = pack?.let { buildApplySheet(it) } ?: buildApplySheetFallback(theme)
            _uiState.update {
                it.copy(
                    busyThemeIds = it.busyThemeIds - themeId,
                    applySheet = sheet,
                )
            }
        }
    }

    /** Assemble the confirmation sheet from the pack's manifest. */
    private suspend fun buildApplySheet(manifest: ParsedTheme): ApplySheetState {
        val coverage = ThemeApplyCoverage.appearanceCoverage(manifest)
        val appearanceRows = coverage.map { c ->
            ApplySheetState.AppearanceRow(
                type = c.type,
                platformCount = c.platformCount,
                hasGlobal = c.hasGlobal,
                overriddenLive = true,
                samples = ThemeApplySamples.appearanceSamples(manifest.component(c.type)),
            )
        }
        val hasOverlay = manifest.overlayComponent() != null
        // Groups from the settings preset, plus custom layouts for a canvas and
        // appearance for a wallpaper or font.
        val preset = manifest.settingsPreset
        val settingGroups = (
            preset?.let { ThemeSettingsGroups.presentIn(it) }.orEmpty()
            ) +
            (setOf(SettingsGroup.CUSTOM_LAYOUTS).takeIf { manifest.canvas != null }.orEmpty()) +
            (setOf(SettingsGroup.APPEARANCE)
                .takeIf { manifest.wallpaper != null || manifest.font != null }
                .orEmpty())
        // Overlay platforms are only looked up when the manifest carries an overlay component.
        val overlayPlatformIds = if (hasOverlay) {
            buildOverlayBulkApplyRows(manifest.id).map { it.platformId }
        } else {
            emptyList()
        }
        // These arguments are positional, so their order must match the constructor. The groups
        // and the overlay flag each fill two slots.
        return ApplySheetState(
            manifest.id,
            manifest.name,
            manifest,
            appearanceRows,
            settingGroups,
            settingGroups,
            hasOverlay,
            hasOverlay,
            overlayPlatformIds,
            ThemeApplySamples.overlaySamples(manifest.overlayComponent()),
        )
    }

}
