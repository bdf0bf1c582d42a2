package com.obnelia.launcher.ui.home.strategies

/**
 * Placement of the carousel progress indicator.
 */
enum class CarouselProgressPlacement {
    /**
     * Hidden is the only value here that names no indicator position.
     */
    Hidden,

    Beside,

    Compact,
}
