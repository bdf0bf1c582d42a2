package com.obnelia.launcher.ui.home

/** Where the active game's name sits relative to the carousel row. */
enum class CarouselTitleAnchor {
    /** Pulled up against the row. */
    NearCover,

    /** Anchored at the screen edge. */
    ScreenEdge,
}
