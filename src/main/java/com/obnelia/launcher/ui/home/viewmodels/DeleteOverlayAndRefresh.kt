package com.obnelia.launcher.ui.home.viewmodels

/**
 * Delete an imported overlay, then broadcast the overlay change whatever the
 * result.
 */
internal suspend fun GameOptionsViewModel.deleteOverlayAndRefresh(
    overlayId: String
): Result<Unit> {
    val result = overlayRepository.deleteLibraryOverlay(overlayId)
    // Broadcasts even when the delete failed; the result is still returned.
    broadcastOverlayChanged()
    return result
}
