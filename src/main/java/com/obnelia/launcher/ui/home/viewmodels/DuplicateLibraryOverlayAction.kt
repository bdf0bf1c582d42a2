package com.obnelia.launcher.ui.home.viewmodels

internal class DuplicateLibraryOverlayAction(private val model: GameOptionsViewModel) {
    /**
     * Returns only the copy's id; a failure passes through unchanged.
     */
    suspend operator fun invoke(libraryOverlayId: String, entryId: String): Result<String> = model.overlayRepository.duplicateLibraryOverlay(libraryOverlayId, entryId).map { it.id }
}
