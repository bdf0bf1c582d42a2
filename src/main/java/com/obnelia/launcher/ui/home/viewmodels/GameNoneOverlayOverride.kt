/*
 * Builds the no-overlay callback for the game's overlay picker. The returned function ignores its
 * nullable String argument and passes the "no overlay" write for this ROM and platform to
 * applyGameOverride.
 */
package com.obnelia.launcher.ui.home.viewmodels

suspend fun gameNoneOverlayOverride(
    viewModel: GameOptionsViewModel,
    romId: String,
    platformId: String,
): suspend (String?) -> Result<Unit> = {
    viewModel.applyGameOverride {
        setGameNoneOverlayRequest(viewModel, romId, platformId)
    }
}
