package com.obnelia.launcher.domain.theme

/**
 * Render state for one platform's overlay card, including what its preview draws.
 */
data class OverlayCardData(
    val status: OverlayCardStatus,
    /** Whether the mute toggle is shown */
    val showMuteToggle: Boolean,
    /** Current shown value of the toggle */
    val shown: Boolean,
    /** URI of the overlay image (if any) */
    val previewImageUri: String?,
    /** URI of the mask for the preview (if any) */
    val previewMaskUri: String?,
    /** OverlayConfig to render the preview with */
    val previewConfig: OverlayConfig,
    /** Fraction of the screen the preview occupies (default 2/3) */
    val previewCoverWindow: Float = 2f / 3f,
) {
    companion object {
        val NONE = OverlayCardData(
            status = OverlayCardStatus.None,
            showMuteToggle = false,
            shown = false,
            previewImageUri = null,
            previewMaskUri = null,
            previewConfig = OverlayConfig.DEFAULT,
        )
        /**
         * Differs from NONE only in status, so loading keeps the same hidden toggle, empty preview
         * and 2/3 cover.
         */
        val LOADING = NONE.copy(status = OverlayCardStatus.Loading)
    }
}
