/*
 * Builds the overlay picker request for the game shown in the options sheet and stores it in the
 * state so the picker appears. Every callback binds this ROM and platform id. Pack, preset,
 * no-overlay and platform choices become per-game override writes, and library selection,
 * creation, saving and duplication go to their action classes. The work runs in a coroutine of its
 * own, using the state snapshot it was given.
 */
package com.obnelia.launcher.ui.home.viewmodels

import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.OverlayConfigRequest
import com.obnelia.launcher.ui.home.OverlayConfigScope
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsUiState
import kotlinx.coroutines.launch

fun GameOptionsViewModel.openOverlayPicker(state: GameOptionsUiState) {
    viewModelScope.launch {
        val romId = state.game.id
        val platformId = state.game.platformId
        // A missing platform leaves the state untouched, so no picker opens.
        val platformDetails: PlatformWithDetails =
            platformRepository.getPlatformWithDetails(platformId) ?: return@launch
        // For example, covers [a inactive, b active] preview b; with none active, a is used.
        val activeCover = state.game.allCovers.find { it.isActive }
        // Fall back to the first cover when there is no active one or it has no URI
        val currentCoverUrl = activeCover?.uri ?: state.game.allCovers.firstOrNull()?.uri
        // In this game scope, a default or no-overlay choice writes this game's override, and
        // using the platform overlay clears it.
        val request =
            OverlayConfigRequest(
                platform = platformDetails,
                onSave = { save -> openOverlayPickerRequestLambda(save) },
                onLoadPreviewCover = { currentCoverUrl },
                onLoadPickerOptions = { id -> overlayPickerOptions(id) },
                onSelectPackOverlay = { _, packId, entryId ->
                    gameOverrideFromPack(romId, platformId, platformDetails.platform.displayName, packId, entryId)
                },
                onSelectDefaultOverlay = gameDefaultOverlayOverride(this@openOverlayPicker, romId, platformId),
                onSelectNoOverlay = gameNoneOverlayOverride(this@openOverlayPicker, romId, platformId),
                scope = OverlayConfigScope.Game(romId),
                onUsePlatformOverlay = gameOverlayClearOverride(this@openOverlayPicker, romId, platformId),
                onLoadAllPlatformOverlays = { loadOverlayCopySources() },
                onLoadLibraryOptions = { loadLibraryOptions() },
                onNextLibraryOverlayName = { suggestLibraryOverlayName() },
                onSelectLibraryOverlay = { entryId -> SelectLibraryOverlayAction(this@openOverlayPicker, romId, platformId)(entryId) },
                onCreateLibraryOverlay = { save, name -> CreateLibraryOverlayAction(this@openOverlayPicker, romId, platformId)(save, name) },
                onSaveLibraryOverlay = { save -> SaveLibraryOverlayAction(this@openOverlayPicker, romId, platformId)(save) },
                onDuplicateLibraryOverlay = { id, name -> DuplicateLibraryOverlayAction(this@openOverlayPicker)(id, name) },
                onRenameLibraryOverlay = { id, name -> renameOverlayAndRefresh(id, name, romId, platformId) },
                onDeleteLibraryOverlay = { id -> deleteOverlayAndRefresh(id) },
                onLibraryOverlayUsage = { id -> libraryOverlayUsage(id) },
            )
        // The request is set on top of whatever state exists at this moment. A state that became
        // null in the meantime (sheet closed) stays null.
        _gameOptionsState.value = _gameOptionsState.value?.copy(overlayPickerRequest = request)
    }
}
