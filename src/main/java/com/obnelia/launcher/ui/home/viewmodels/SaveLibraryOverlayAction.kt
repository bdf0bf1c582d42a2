/*
 * Saves an edited library overlay, refreshes this game's overlay slot only when the save succeeds,
 * and then notifies listeners.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.models.UserOverlaySaveRequest

internal class SaveLibraryOverlayAction(private val model: GameOptionsViewModel, private val romId: String, private val platformId: String) {
    suspend operator fun invoke(request: UserOverlaySaveRequest): Result<Unit> = run {
        val result = model.overlayRepository.updateLibraryOverlay(request)
        // A null options state stays null; only the slot is recomputed.
        if (result.isSuccess) {
            val flow = model._gameOptionsState
            val state = flow.value
            flow.value = state?.copy(overlaySlot = model.computeOverlaySlot(romId, platformId))

        }
        // The broadcast also runs after a failed update.
        model.broadcastOverlayChanged()
        result.map {
    }
    }
}
