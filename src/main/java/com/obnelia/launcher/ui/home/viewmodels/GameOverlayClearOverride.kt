/*
 * Builds the use-platform-overlay callback for the game's overlay picker. When called, the
 * returned function asks applyGameOverride to launch the clearing of this game's override.
 */
package com.obnelia.launcher.ui.home.viewmodels

suspend fun gameOverlayClearOverride(
    viewModel: GameOptionsViewModel,
    romId: String,
    platformId: String,
): suspend () -> Result<Unit> = {
    viewModel.applyGameOverride {
        clearGameOverlayOverrideRequest(viewModel, romId, platformId)
    }
}
