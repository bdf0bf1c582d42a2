/*
 * Builds the default-overlay callback for the game's overlay picker. The returned suspend function
 * ignores its first argument and takes the preset id from its second. It hands the write to
 * applyGameOverride, which launches it and reports success straight away.
 */
package com.obnelia.launcher.ui.home.viewmodels

suspend fun gameDefaultOverlayOverride(
    viewModel: GameOptionsViewModel,
    romId: String,
    platformId: String,
): suspend (String, String) -> Result<Unit> = { _, id ->
    viewModel.applyGameOverride {
        setGameDefaultOverlayRequest(viewModel, romId, platformId, id)
    }
}
