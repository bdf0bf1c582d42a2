package com.obnelia.launcher.ui.home.viewmodels

internal class AssignLibraryOverlayAction(private val model: GameOptionsViewModel, private val romId: String, private val platformId: String, private val entryId: String) {
    suspend operator fun invoke() {
        // Assigns the given library overlay entry to this game's ROM and platform.
        model.themeRepository.setGameLibraryOverlay(romId, platformId, entryId)
    }
}
