package com.obnelia.launcher.ui.home.viewmodels

import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.obnelia.launcher.data.entities.InstalledTheme
import com.obnelia.launcher.data.themes.ApplyThemeSettingsUseCase
import com.obnelia.launcher.data.themes.ThemeTransferManager
import com.obnelia.launcher.domain.theme.SettingsGroup
import com.obnelia.launcher.domain.theme.ThemeComponentType

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Central ViewModel for the Theme Hub feature.
 */
class ThemeHubViewModel(
    private val applyThemeSettingsUseCase: ApplyThemeSettingsUseCase,
    private val themeTransfers: ThemeTransferManager
) : ViewModel() {

    private val _uiState = MutableStateFlow(UiState())

    // =========================================================================
    // Inspect / Apply-Sheet
    // =========================================================================

    /**
     * Build a fallback [ApplySheetState] from just an installed theme's
     * component CSV. Unknown labels are dropped and only appearance types
     * become rows, each pre-checked.
     */
    private fun buildApplySheetFallback(theme: InstalledTheme): ApplySheetState {
        // Split does not remove duplicates, so "a,a" yields two rows that toggle together.
        val rows = theme.containsCsv.split(",")
            .mapNotNull { componentTypeOrNull(it) }
            .filter { it.isAppearance }
            .map { type -> ApplySheetState.AppearanceRow(type, 0, false, true) }
        // With no settings groups and the overlays flag false, the settings and overlay toggles do
        // nothing on a fallback sheet.
        return ApplySheetState(theme.id, theme.name, null, rows, emptySet(), emptySet(), false)
    }

    fun toggleApplySheetAppearance(type: ThemeComponentType) =
        _uiState.update { s ->
            val sheet = s.pendingApplySheet ?: return@update s
            val next = sheet.appearanceRows.map { row ->
                if (row.type == type) row.copy(checked = !row.checked) else row
            }
            s.copy(pendingApplySheet = sheet.copy(appearanceRows = next))
        }

    fun toggleApplySheetSettings(group: SettingsGroup) =
        _uiState.update { s ->
            val sheet = s.pendingApplySheet ?: return@update s
            // Groups the theme does not offer are ignored, so the checked set always stays within
            // settingsGroups.
            if (group !in sheet.settingsGroups) return@update s
            val nextChecked = if (group in sheet.checkedSettingsGroups) {
                sheet.checkedSettingsGroups - group
            } else {
                sheet.checkedSettingsGroups + group
            }
            s.copy(pendingApplySheet = sheet.copy(checkedSettingsGroups = nextChecked))
        }

    /**
     * Undo the last theme settings apply. Surfaces a
     * [HubNotice.SettingsRestored] notice when a snapshot was restored.
     */
    fun undoThemeSettings() {
        viewModelScope.launch {
            // A failed undo is logged and treated like having no snapshot. The undo card is still
            // refreshed, but no notice is shown.
            val snapshot = runCatching { applyThemeSettingsUseCase.undoLastApply() }
                .onFailure { Log.w("ThemeHubViewModel", "undoThemeSettings failed", it) }
                .getOrNull()
            // Reflect the cleared snapshot on the persistent UNDO section
            // card immediately.
            refreshSettingsUndo()
            if (snapshot != null) {
                _uiState.update {
                    it.copy(hubNotice = HubNotice.SettingsRestored(snapshot.themeName))
                }
            }
        }
    }

    /** Refresh [UiState.settingsUndo] from the persisted undo snapshot. */
    private suspend fun refreshSettingsUndo() {
        // If the read fails, settingsUndo becomes null and the undo card is hidden rather than
        // left showing old data.
        val undo = runCatching { applyThemeSettingsUseCase.pendingUndo() }.getOrNull()
        _uiState.update {
            it.copy(
                settingsUndo = undo?.let { s ->
                    SettingsUndoInfo(s.themeName, s.capturedAtMs)
                }
            )
        }
    }

    fun toggleApplySheetOverlays() = _uiState.update { s ->
        val sheet = s.pendingApplySheet ?: return@update s
        // Without overlays the flag cannot be switched on.
        if (!sheet.hasOverlays) return@update s
        s.copy(pendingApplySheet = sheet.copy(overlaysChecked = !sheet.overlaysChecked))
    }

    fun dismissApplySheet() {
        // Acknowledge the pending apply, then close the sheet.
        _uiState.value.pendingApplySheet?.themeId?.let { themeTransfers.acknowledgeApply(it) }
        _uiState.update { it.copy(pendingApplySheet = null) }
    }
}
