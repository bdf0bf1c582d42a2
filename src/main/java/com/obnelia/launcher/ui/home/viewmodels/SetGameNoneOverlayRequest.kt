/*
 * Stores "no overlay" as the override for one game through the theme repository. The no-overlay
 * callback runs it inside applyGameOverride.
 */
package com.obnelia.launcher.ui.home.viewmodels

suspend fun setGameNoneOverlayRequest(
    viewModel: GameOptionsViewModel,
    romId: String,
    platformId: String,
) {
    viewModel.themeRepository.setGameNoneOverlay(romId, platformId)
}
