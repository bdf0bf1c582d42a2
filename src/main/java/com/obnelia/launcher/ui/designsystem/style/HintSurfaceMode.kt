package com.obnelia.launcher.ui.designsystem.style

/** How a hint button's non-recessed fill responds to luminance. */
enum class HintSurfaceMode {
    Adaptive,
    /**
     * This mode keeps the dark fill whatever the background luminance.
     */
    ForceDark,
}
