package com.obnelia.launcher.ui.home.viewmodels

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.themes.ApplyThemeSettingsUseCase
import com.obnelia.launcher.data.themes.ThemeRepository
import com.obnelia.launcher.data.themes.ThemeTransferManager
import com.obnelia.launcher.domain.theme.OverlayBulkApply
import com.obnelia.launcher.domain.theme.OverlayPackStatus
import com.obnelia.launcher.domain.theme.SettingsGroup
import com.obnelia.launcher.domain.theme.ThemeComponentType
import com.obnelia.launcher.domain.theme.hasSettingsContent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ThemeHubViewModel(
    private val themeRepository: ThemeRepository,
    private val platformRepository: PlatformRepository,
    private val applyThemeSettingsUseCase: ApplyThemeSettingsUseCase,
    private val themeTransfers: ThemeTransferManager
) : ViewModel() {

    private val _uiState = MutableStateFlow(UiState())

    /** What a theme applied, named for the apply notice. */
    enum class AppliedComponent {
        // Appearance components — applied per type through the theme repository.
        BACKGROUNDS, LOGOS, ICONS,
        // Settings groups — applied via `ApplyThemeSettingsUseCase`.
        APPEARANCE_SETTINGS, GAME_VIEW_SETTINGS, PLATFORM_BROWSER_SETTINGS, CUSTOM_LAYOUTS,
        OVERLAYS
    }

    /**
     * Confirm the apply sheet: applies only the checked components (appearance types one by
     * one, settings groups as one batch, overlays for the checked platforms), records the apply
     * on the theme transfer card and shows a notice naming what applied.
     */
    fun confirmApplySheet() {
        val sheet = _uiState.value.pendingApplySheet ?: return
        // With nothing checked there is no record, no busy mark and no notice.
        if (!sheet.anyChecked) return
        // Record the apply on the theme transfer card.
        themeTransfers.acknowledgeApply(sheet.themeId)
        // The busy mark is removed in the final state update, which runs whether or not any step
        // failed, so a failure never leaves the theme stuck busy.
        _uiState.update { it.copy(busyThemeIds = it.busyThemeIds + sheet.themeId) }
        viewModelScope.launch {
            val appliedNow = mutableListOf<AppliedComponent>()
            // Steps run in order and stop at the first exception. Earlier components stay applied
            // and are listed in the notice, and later ones are skipped.
            runCatching {
                // Backgrounds / logos / icons — one setSelection per type.
                for (type in sheet.checkedAppearanceTypes) {
                    themeRepository.setSelection(type, sheet.themeId)
                    appliedNow += type.toAppliedComponent()
                }
                // Settings groups — one batch, only while the manifest still has settings content.
                val groups = sheet.appliedSettingsGroups
                if (groups.isNotEmpty() && sheet.manifest?.hasSettingsContent == true) {
                    // Duplicate groups are collapsed, so each group is applied at most once.
                    applyThemeSettingsUseCase(sheet.manifest, groups.toSet())
                    appliedNow += groups.map { it.toAppliedComponent() }
                }
                // Overlays — link this theme's overlay pack to the checked platforms.
                if (sheet.hasOverlayChanges && sheet.manifest?.overlayComponent() != null) {
                    // The same holds for platforms: a duplicate id links the pack only once.
                    applyOverlayBulkSelection(sheet.themeId, sheet.overlayPlatformIds.toSet())
                    appliedNow += AppliedComponent.OVERLAYS
                }
            }.onFailure {
                // Whatever applied before the failure is still reported below.
                Log.w("ThemeHubViewModel", "confirmApplySheet(${sheet.themeId}) failed", it)
            }
            // This runs after a failure too, since a settings batch may already have been applied.
            refreshSettingsUndo()
            // Notify only when something was actually applied.
            _uiState.update { state ->
                state.copy(
                    busyThemeIds = state.busyThemeIds - sheet.themeId,
                    notice = if (appliedNow.isNotEmpty()) {
                        HubNotice.Applied(sheet.themeName, appliedNow)
                    } else {
                        // When nothing was applied, for example because the first step failed, the
                        // existing notice is kept rather than cleared.
                        state.notice
                    }
                )
            }
        }
    }

    /**
     * Names of the overlay-capable platforms whose current overlay source is the pack `packId`.
     */
    suspend fun linkedOverlayPlatformNames(packId: String): List<String> =
        OverlayPackStatus.linkedPlatformNames(
            packId,
            platformRepository.getAllPlatformsList().overlayCapable().map { platform ->
                platform.toOverlayApplyState()
            },
            themeRepository.overlaySourcesByPlatform()
        )

    private fun SettingsGroup.toAppliedComponent(): AppliedComponent = when (this) {
        SettingsGroup.APPEARANCE -> AppliedComponent.APPEARANCE_SETTINGS
        SettingsGroup.GAME_VIEWS -> AppliedComponent.GAME_VIEW_SETTINGS
        SettingsGroup.PLATFORM_BROWSER -> AppliedComponent.PLATFORM_BROWSER_SETTINGS
        SettingsGroup.CUSTOM_LAYOUTS -> AppliedComponent.CUSTOM_LAYOUTS
    }

    private fun ThemeComponentType.toAppliedComponent(): AppliedComponent = when (this) {
        ThemeComponentType.BACKGROUNDS -> AppliedComponent.BACKGROUNDS
        ThemeComponentType.LOGOS -> AppliedComponent.LOGOS
        ThemeComponentType.ICONS -> AppliedComponent.ICONS
        ThemeComponentType.OVERLAYS -> AppliedComponent.OVERLAYS
    }

    /**
     * The overlay bulk-apply checklist for one theme: the overlay-capable platforms, set against
     * the platform slugs the theme's overlay component covers and the current overlay sources.
     * Empty when the theme has no resolved manifest or no overlay component.
     */
    private suspend fun buildOverlayBulkApplyRows(packId: String): List<OverlayBulkApply.Row> {
        // A missing manifest and a manifest without an overlay component both give an empty
        // checklist.
        val overlay = themeRepository.loadResolvedManifest(packId)?.overlayComponent()
            ?: return emptyList()
        return OverlayBulkApply.checklist(
            packId,
            overlay.platforms.keys,
            platformRepository.getAllPlatformsList().overlayCapable()
                .map { it.toOverlayApplyState() },
            themeRepository.overlaySourcesByPlatform(),
            ThemeRepository.Companion::overlayPackIdForTheme
        )
    }

}
