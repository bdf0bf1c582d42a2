package com.obnelia.launcher.ui.home.browse

/**
 * How browse motion resolves onto an item.
 *
 * @param anchor    which item becomes the target
 * @param stride    items covered per step
 * @param exactPage whether page destinations are exact
 */
data class BrowseMotionProfile(
    val anchor: BrowseAnchor,
    val teleportUnit: BrowseTeleportUnit,
    val stride: Int = 1,
    val exactPage: Boolean = false,
)
