package com.obnelia.launcher.ui.home.browse

/** How far a warm family reaches on either side of the keyline. */
enum class PaneWarmReach {
    /**
     * Used by Cover and Logo.
     */
    Wide,

    /**
     * Used only by Screenshot.
     */
    Centerpiece,
}
