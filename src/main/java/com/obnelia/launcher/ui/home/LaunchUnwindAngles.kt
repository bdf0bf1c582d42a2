package com.obnelia.launcher.ui.home

/**
 * Both angles are lambdas, so each read returns the current animated value.
 */
data class LaunchUnwindAngles(val cover: () -> Float, val overlay: () -> Float) {
    /** Content that lives inside the mask window reads `cover - overlay`. */
    fun coverInsideMask(): Float = cover() - overlay()
}
