package com.obnelia.launcher.ui.dualscreen

/**
 * All available transition styles for swapping top and bottom screens.
 */
enum class ScreenSwapStyle {
    Instant,

    /**
     * Also returned by default, so renaming or removing it changes the default style.
     */
    CrossHingeSlide,

    ClamshellFold,

    DepthDissolve;

    companion object {
        /** Default is [CrossHingeSlide]. */
        val default: ScreenSwapStyle = CrossHingeSlide
    }
}
