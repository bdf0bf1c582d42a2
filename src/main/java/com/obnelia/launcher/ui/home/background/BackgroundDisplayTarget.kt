/*
 * Enumerates the three display targets a background can be rendered for.
 */
package com.obnelia.launcher.ui.home.background

enum class BackgroundDisplayTarget {
    PrimaryDisplay,
    PhysicalSecondaryDisplay,
    VirtualSecondaryOverlay,
}
