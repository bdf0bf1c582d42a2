/*
 * Step settings: the moving axis, the grid row stride, and whether horizontal steps run reversed.
 */
package com.obnelia.launcher.ui.home.browse

data class BrowseStepProfile(
    val axis: BrowseStepAxis,
    val stride: Int = 1,
    val reversed: Boolean = false,
)
