/*
 * Immutable snapshot the overlay reads; maxBrightness 0 shows an empty bar.
 */
package com.obnelia.launcher.ui.home

data class BrightnessState(
    val currentBrightness: Int = 0,
    val maxBrightness: Int = 255,
    val isVisible: Boolean = false,
)
