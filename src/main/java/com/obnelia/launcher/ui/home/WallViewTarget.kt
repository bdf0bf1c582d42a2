/*
 * Bundles a display and a level into one value-compared, immutable target.
 */
package com.obnelia.launcher.ui.home

data class WallViewTarget(
    val display: WallViewDisplay,
    val level: WallViewLevel,
)
