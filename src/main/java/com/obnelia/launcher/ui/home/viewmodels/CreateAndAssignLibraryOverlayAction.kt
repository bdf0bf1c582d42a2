package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.models.OverlaySaveRequest

internal class CreateAndAssignLibraryOverlayAction(private val model: GameOptionsViewModel, private val request: OverlaySaveRequest, private val name: String, private val romId: String, private val platformId: String) {
    // A failed creation is returned to the caller; only a created overlay is assigned to the game.
    suspend operator fun invoke(): Result<Unit> {
        // The overlay is created from the request and name first; its new id is what gets
        // assigned.
        val result = model.overlayRepository.createLibraryOverlay(model.libraryRequestFrom(request, name))
        // The assignment runs as a game override; map { } drops the overlay but keeps a failure.
        return result.onSuccess { created ->
            model.applyGameOverride { model.themeRepository.setGameLibraryOverlay(romId, platformId, created.id) }
        }.map { }
    }
}
