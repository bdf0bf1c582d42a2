package com.obnelia.launcher.domain.theme

/**
 * How a theme's screen overlay image is drawn around each cover.
 *
 * Field meanings:
 * - [enabled]: master switch for the overlay.
 * - [frameAspectRatio]: the overlay image's own width/height ratio, or `null` when unknown.
 * - [coverAspectRatio]: the cover/photo window's aspect ratio.
 * - [scaleX]/[scaleY]/[offsetX]/[offsetY]: the photo window's placement within the frame.
 * - [maskRoundness]: roundness of the mask applied to the cover.
 * - [spinEnabled]/[spinOverlayEnabled]: spin animation switches.
 * - [preserveAspectRatio]: whether the frame keeps its aspect ratio.
 * - [fitMode]: how a cover is drawn inside the overlay's photo window. Defaults to
 *   [OverlayFitMode.DEFAULT].
 * - [coverAspectRatioSpecified]: non-null only when the cover window's aspect was given
 *   explicitly; see [OverlayCoverWindow].
 */
data class OverlayConfig(
    val enabled: Boolean = false,
    val frameAspectRatio: Float? = null,
    val coverAspectRatio: Float = 2f / 3f,
    val scaleX: Float = 1f,
    val scaleY: Float = 1f,
    val offsetX: Float = 0f,
    val offsetY: Float = 0f,
    val maskRoundness: Float = 0f,
    val spinEnabled: Boolean = false,
    val spinOverlayEnabled: Boolean = false,
    val preserveAspectRatio: Boolean = true,
    val fitMode: OverlayFitMode = OverlayFitMode.DEFAULT,
    val coverAspectRatioSpecified: Float? = null,
) {
    companion object {
        /**
         * Every field at its default: disabled, unknown frame aspect, 2:3 cover window, unit
         * scale, zero offsets and BlurFill. The 2f / 3f here equals
         * OverlayCoverWindow.DEFAULT_COVER_ASPECT but is a separate literal. With no
         * coverAspectRatioSpecified, a Theme source ignores coverAspectRatio.
         */
        val DEFAULT = OverlayConfig()
    }
}
