package com.obnelia.launcher.ui.home

/** User preference: where the active game title sits, or whether it is hidden. */
enum class CarouselTitlePosition {
    Above,
    Below,
    /**
     * Hidden sits among the placements, so every exhaustive when over this enum must handle it.
     */
    Hidden,
}
