package com.obnelia.launcher.ui.home.background

/**
 * Defaults and ranges for the background image blur and dimming effects.
 */
object BackgroundImageEffectsDefaults {
    const val MIN_BLUR_RADIUS_DP = 0f
    const val MAX_BLUR_RADIUS_DP = 8f
    const val DEFAULT_BLUR_RADIUS_DP = 3f

    const val MIN_DIMMING_AMOUNT = 0f
    /**
     * The cap of 0.5 with the 1.6 ratio limits vignette alpha to 0.8.
     */
    const val MAX_DIMMING_AMOUNT = 0.5f
    const val DEFAULT_DIMMING_AMOUNT = 0.25f

    /**
     * Multiplier applied to the dimming amount to derive the vignette alpha.
     * 1.6x with the default 0.25 dim amount gives a 0.40 vignette alpha.
     */
    const val DIMMING_TO_VIGNETTE_RATIO = 1.6f
}
