/*
 * Stores a preset id as the overlay override for one game by handing the call to the theme
 * repository. The default-overlay callback runs it inside applyGameOverride.
 */
package com.obnelia.launcher.ui.home.viewmodels

suspend fun setGameDefaultOverlayRequest(
    viewModel: GameOptionsViewModel,
    romId: String,
    platformId: String,
    id: String,
) {
    viewModel.themeRepository.setGameDefaultOverlay(romId, platformId, id)
}
