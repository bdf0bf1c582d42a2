/*
 * Removes the stored overlay override for one ROM on one platform by handing the call to the view
 * model's theme repository.
 */
package com.obnelia.launcher.ui.home.viewmodels

suspend fun clearGameOverlayOverrideRequest(
    viewModel: GameOptionsViewModel,
    romId: String,
    platformId: String,
) {
    viewModel.themeRepository.clearGameOverlayOverride(romId, platformId)
}
