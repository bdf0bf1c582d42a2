package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.gameoptions.GameOptionsUiState

/**
 * Rename the overlay and, on success, recompute the overlay slot shown in the
 * game options state, then broadcast the overlay change.
 */
internal suspend fun GameOptionsViewModel.renameOverlayAndRefresh(
    overlayId: String,
    newName: String,
    romId: String,
    platformId: String
): Result<Unit> {
    val result = overlayRepository.renameLibraryOverlay(overlayId, newName)
    // A failed rename leaves the state untouched and sends no broadcast.
    if (result.isSuccess) {
        val cur = _gameOptionsState.value
        // Only a GameOptionsUiState has an appearance slot; other states pass through unchanged.
        _gameOptionsState.value = if (cur is GameOptionsUiState) {
            cur.copy(overlaySlot = computeOverlaySlot(romId, platformId))
        } else {
            cur
        }
        broadcastOverlayChanged()
    }
    return result
}
