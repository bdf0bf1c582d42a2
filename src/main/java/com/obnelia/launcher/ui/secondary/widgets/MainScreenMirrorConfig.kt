/*
 * Holds the mirror settings with their defaults and bounds; clamped() delegates to
 * MainScreenMirrorMath, which coerces only zoomLevel.
 */
package com.obnelia.launcher.ui.secondary.widgets

data class MainScreenMirrorConfig(
    val anchorPreset: MirrorAnchorPreset = DEFAULT_ANCHOR_PRESET,
    val zoomLevel: Float = DEFAULT_ZOOM_LEVEL,
    val touchForwardingEnabled: Boolean = false,
    val trackpadOnlyMode: Boolean = false,
    val trackpadSensitivity: Float = DEFAULT_TRACKPAD_SENSITIVITY
) {
    /**
     * Returns a copy with zoomLevel forced into 1 to 4; every other field passes through
     * unchanged.
     */
    fun clamped(): MainScreenMirrorConfig = MainScreenMirrorMath.clampConfig(this)

    companion object {
        val DEFAULT_ANCHOR_PRESET = MirrorAnchorPreset.Center
        const val DEFAULT_ZOOM_LEVEL = 1.5f
        const val MIN_ZOOM_LEVEL = 1f
        const val MAX_ZOOM_LEVEL = 4f
        const val DEFAULT_TRACKPAD_SENSITIVITY = 1.5f
        const val MIN_TRACKPAD_SENSITIVITY = 0.2f
        const val MAX_TRACKPAD_SENSITIVITY = 5f

        // Built from the no-argument constructor, so it always matches the defaults declared
        // above.
        val DEFAULT = MainScreenMirrorConfig()
    }
}
