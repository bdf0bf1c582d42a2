/*
 * Holds the speed, drift and rotation limits for animated symbols.
 */
package com.obnelia.launcher.ui.home.background

// Animation Constants
internal object AnimationConfig {
    // Symbol movement
    const val SYMBOL_MIN_SPEED = 0.001f
    const val SYMBOL_MAX_SPEED = 0.005f
    const val SYMBOL_DRIFT_RANGE = 0.002f
    /**
     * The rotation range is symmetric around zero, so symbols can turn either way.
     */
    const val SYMBOL_MIN_ROTATION_SPEED = -0.005f
    const val SYMBOL_MAX_ROTATION_SPEED = 0.005f
}
