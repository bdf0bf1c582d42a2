/*
 * Holds one selection change: its step direction and whether it animates.
 */
package com.obnelia.launcher.ui.home.strategies

data class CarouselSwitch(
    val direction: Int,
    val animate: Boolean,
)
