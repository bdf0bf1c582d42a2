package com.obnelia.launcher.ui.home.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.data.entities.PlatformViewConfig
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.repositories.PlatformViewConfigRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.ui.home.CarouselHorizontalAlignment
import com.obnelia.launcher.ui.home.CarouselNameDisplay
import com.obnelia.launcher.ui.home.CarouselTitleAnchor
import com.obnelia.launcher.ui.home.CarouselTitlePosition
import com.obnelia.launcher.ui.home.CarouselTitleStyle
import com.obnelia.launcher.ui.home.CarouselVerticalAlignment
import com.obnelia.launcher.ui.home.GameSortOrder
import com.obnelia.launcher.ui.home.GameViewMode
import com.obnelia.launcher.ui.home.GridDetailPaneMode
import com.obnelia.launcher.ui.home.GridTitleDisplay
import com.obnelia.launcher.ui.home.ListCoverSide
import com.obnelia.launcher.ui.home.ListNameDisplay
import com.obnelia.launcher.ui.home.SettingsUiState
import com.obnelia.launcher.ui.home.metadata.GameMetadataField
import com.obnelia.launcher.ui.home.slidelayout.SlideScrimStrength
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class SettingsViewModel(
    private val appSettingsRepository: AppSettingsRepository,
    private val platformRepository: PlatformRepository,
    private val platformViewConfigRepository: PlatformViewConfigRepository,
    val paneMedia: PaneMediaSettingsWriter,
) : ViewModel() {

    private val _settingsUiState = MutableStateFlow(SettingsUiState())

    /**
     * Clear the background music of a platform.
     */
    suspend fun clearPlatformBackgroundMusic(platformId: String): Result<Unit> {
        // Clearing runs on the IO dispatcher, and any failure is returned as Result.failure
        // instead of being thrown.
        return withContext(Dispatchers.IO) {
            try {
                // Clear music URI
                platformRepository.updatePlatformBackgroundMusic(platformId, null)
                Result.success(Unit)
            } catch (e: Throwable) {
                Result.failure(e)
            }
        }
    }

    /**
     * This runs on the caller's dispatcher and returns success whenever the setter returns. Any
     * exception propagates instead of being wrapped.
     */
    suspend fun clearBackgroundMusic(): Result<Unit> {
        // For global background music, just clear the URI
        appSettingsRepository.setBackgroundMusicUri(null)
        return Result.success(Unit)
    }

    // ======== Common Helpers ========

    fun updateSettingsState(update: SettingsUiState.() -> SettingsUiState) {
        // MutableStateFlow.update may run the lambda more than once under contention, so it must
        // have no side effects.
        _settingsUiState.update(update)
    }

    /**
     * This writes only to the repository and leaves _settingsUiState and any preview mode
     * untouched, unlike scopedViewModeChanged with a null platform.
     */
    fun setGameViewMode(mode: GameViewMode) {
        // Write through immediately
        appSettingsRepository.setGameViewMode(mode)
    }

    fun setGameSortOrder(order: GameSortOrder) {
        // Write through immediately
        appSettingsRepository.setGameSortOrder(order)
    }

    /**
     * Atomically update the view mode for a platform scope and clear the preview selection.
     * If [platformId] is set: updates the in-memory override for that platform immediately
     * and persists it asynchronously.
     * If [platformId] is null: updates [SettingsUiState.gameViewMode] and persists it.
     */
    fun scopedViewModeChanged(platformId: String?, mode: GameViewMode) {
        if (platformId != null) {
            // Per-platform scope: update the platformViewOverrides map.
            // Update state synchronously so observers see the change immediately.
            _settingsUiState.update { state ->
                val config = state.platformViewOverrides[platformId]
                    ?: PlatformViewConfig(platformId)
                // The mode is kept and persisted as the enum constant name, so renaming a
                // GameViewMode constant changes the string written for platforms.
                val updated = config.copy(viewMode = mode.name)
                state.copy(
                    previewGameViewMode = null,
                    platformViewOverrides = state.platformViewOverrides + (platformId to updated),
                )
            }
            // Persist asynchronously.
            viewModelScope.launch(Dispatchers.IO) {
                // This runs in viewModelScope, so it is cancelled if the ViewModel is cleared
                // before it runs.
                platformViewConfigRepository.setViewMode(platformId, mode.name)
            }
        } else {
            // All-games scope: update SettingsUiState.gameViewMode.
            _settingsUiState.update { state ->
                state.copy(gameViewMode = mode, previewGameViewMode = null)
            }
            // Unlike the per-platform branch, the global mode is written on the caller's thread
            // right after the state update.
            appSettingsRepository.setGameViewMode(mode)
        }
    }

    /**
     * Store preview selection locally WITHOUT persisting to repository.
     * This provides live preview in the settings dialog.
     */
    fun setPreviewGameViewMode(mode: GameViewMode?) {
        // Passing null removes the preview. Nothing is written to the repository.
        _settingsUiState.update { currentState -> currentState.copy(previewGameViewMode = mode) }
    }

    // Settings Helpers
    fun setCarouselVerticalAlignment(alignment: CarouselVerticalAlignment) { appSettingsRepository.setCarouselVerticalAlignment(alignment) }
    fun setCarouselHorizontalAlignment(alignment: CarouselHorizontalAlignment) { appSettingsRepository.setCarouselHorizontalAlignment(alignment) }
    fun setReverseOrderWhenRightAligned(enabled: Boolean) { appSettingsRepository.setReverseOrderWhenRightAligned(enabled) }
    /**
     * The rename runs in viewModelScope on its default dispatcher, so this call returns before the
     * update completes.
     */
    fun updateAllCollectionName(name: String) { viewModelScope.launch { platformRepository.updateAllCollection(name) } }

    // Carousel Settings Helpers
    fun setCarouselTitlePosition(position: CarouselTitlePosition) { appSettingsRepository.setCarouselTitlePosition(position) }
    fun setCarouselNameDisplay(display: CarouselNameDisplay) { appSettingsRepository.setCarouselNameDisplay(display) }
    fun setCarouselTitleStyle(style: CarouselTitleStyle) { appSettingsRepository.setCarouselTitleStyle(style) }
    fun setCarouselHeightRatio(ratio: Float) { appSettingsRepository.setCarouselHeightRatio(ratio) }
    fun setCarouselTitleAnchor(anchor: CarouselTitleAnchor) { appSettingsRepository.setCarouselTitleAnchor(anchor) }
    fun setCarouselFocusScale(scale: Float) { appSettingsRepository.setCarouselFocusScale(scale) }
    fun setCarouselAnimateActiveCard(animate: Boolean) { appSettingsRepository.setCarouselAnimateActiveCard(animate) }
    fun setCarouselMetadataFields(fields: Set<GameMetadataField>) { appSettingsRepository.setCarouselMetadataFields(fields) }
    fun setCarouselShowCardOutline(show: Boolean) { appSettingsRepository.setCarouselShowCardOutline(show) }
    fun setCarouselBalancedLogo(enabled: Boolean) { appSettingsRepository.setCarouselBalancedLogo(enabled) }
    fun setCarouselMetadataFirst(enabled: Boolean) { appSettingsRepository.setCarouselMetadataFirst(enabled) }
    fun setCarouselShowAchievements(enabled: Boolean) { appSettingsRepository.setCarouselShowAchievements(enabled) }
    fun setCarouselTitleReadabilityShadingEnabled(enabled: Boolean) {
        appSettingsRepository.setCarouselTitleReadabilityShadingEnabled(enabled)
    }
    fun setCarouselTitleReadabilityShadingStrength(strength: SlideScrimStrength) {
        appSettingsRepository.setCarouselTitleReadabilityShadingStrength(strength)
    }

    // Grid Settings Helpers
    fun setGridCardSize(sizeDp: Float) { appSettingsRepository.setGridCardSize(sizeDp) }
    fun setGridAnimateActiveCard(animate: Boolean) { appSettingsRepository.setGridAnimateActiveCard(animate) }
    fun setGridShowCardOutline(show: Boolean) { appSettingsRepository.setGridShowCardOutline(show) }
    fun setGridDetailPaneMode(mode: GridDetailPaneMode) { appSettingsRepository.setGridDetailPaneMode(mode) }
    fun setGridTitleDisplay(mode: GridTitleDisplay) { appSettingsRepository.setGridTitleDisplay(mode) }

    // List Settings Helpers
    fun setListAnimateActiveCard(animate: Boolean) { appSettingsRepository.setListAnimateActiveCard(animate) }
    fun setGridMetadataFields(fields: Set<GameMetadataField>) { appSettingsRepository.setGridMetadataFields(fields) }
    fun setListMetadataFields(fields: Set<GameMetadataField>) { appSettingsRepository.setListMetadataFields(fields) }
    fun setListShowCardOutline(show: Boolean) { appSettingsRepository.setListShowCardOutline(show) }
    fun setListTitleReadabilityShadingStrength(strength: SlideScrimStrength) {
        appSettingsRepository.setListTitleReadabilityShadingStrength(strength)
    }
    fun setListTitleReadabilityShadingEnabled(enabled: Boolean) {
        appSettingsRepository.setListTitleReadabilityShadingEnabled(enabled)
    }
    fun setListCoverSide(side: ListCoverSide) { appSettingsRepository.setListCoverSide(side) }
    fun setListNameDisplay(display: ListNameDisplay) { appSettingsRepository.setListNameDisplay(display) }

    fun setEnablePlatformBrowser(enabled: Boolean) { appSettingsRepository.setEnablePlatformBrowser(enabled) }
}
