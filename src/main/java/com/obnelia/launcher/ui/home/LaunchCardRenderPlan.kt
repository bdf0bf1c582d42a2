package com.obnelia.launcher.ui.home

/**
 * How the overlay card is rendered: the scale it is ANIMATED through vs the scale its content is
 * actually rendered at.
 *
 * @property animScale how much the card grows by the end of the animation (target ÷ source).
 * @property renderScale the content render scale: [animScale] when it exceeds the uprender
 *   threshold, else 1.0.
 * @property initialViewScale the view scale at the source, 1 ÷ [renderScale].
 * @property drawnCornerRadiusDp corner radius multiplied by [renderScale], with a lower bound.
 */
data class LaunchCardRenderPlan(
    val animScale: Float,
    val renderScale: Float,
    val initialViewScale: Float,
    val drawnCornerRadiusDp: Float,
) {
    /** The drawn corner radius as it appears at the source scale. */
    val cornerRadiusAtSourceDp: Float
        get() = drawnCornerRadiusDp * initialViewScale
}
