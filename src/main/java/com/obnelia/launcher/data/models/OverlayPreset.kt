/*
 * Defines bundled overlay presets as fixed values held in a companion-object list, which callers
 * search by string id.
 */
package com.obnelia.launcher.data.models

import com.obnelia.launcher.R

/**
 * A bundled preset overlay for a platform.
 */
data class OverlayPreset(
    val id: String,
    val displayName: String,
    val drawableRes: Int,
    val maskDrawableRes: Int? = null,
    val scaleX: Float,
    val scaleY: Float,
    val offsetX: Float,
    val offsetY: Float
) {
    companion object {
        /**
         * Scales the overlay to 0.87 on both axes, with no X offset and a small negative Y offset.
         */
        val CARTRIDGE = OverlayPreset(
            id = "cartridge", displayName = "Cartridge",
            drawableRes = R.drawable.default_cartridge_overlay,
            maskDrawableRes = R.drawable.default_cartridge_overlay_mask,
            scaleX = 0.87f, scaleY = 0.87f,
            offsetX = 0.0f, offsetY = -0.02f
        )

        val ALL_PRESETS = listOf(
            CARTRIDGE
        )

        /**
         * Exact, case-sensitive match that returns null for unknown ids; for example, "Cartridge"
         * finds nothing.
         */
        fun findById(id: String): OverlayPreset? = ALL_PRESETS.find { it.id == id }
    }
}
