package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.models.OverlaySaveRequest

internal class `GameOptionsViewModelRequest14Inner`(private val model: GameOptionsViewModel, private val request: OverlaySaveRequest, private val name: String, private val romId: String, private val platformId: String) {
    // A failed creation is not reported to the caller; only a created overlay is assigned to the game.
    suspend operator fun invoke() {
        // The overlay is created from the request and name first; its new id is what gets
        // assigned.
        val result = `model`.overlayRepository.createLibraryOverlay(`model`.libraryRequestFrom(request, name))
        // map rethrows exceptions from the assignment instead of wrapping them.
        result.map {
        `model`.themeRepository.setGameLibraryOverlay(`romId`, `platformId`, it.id)

    }
    }
}
