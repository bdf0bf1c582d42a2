package com.obnelia.launcher.utils

/**
 * Configuration for the empty cartridge slot carousel card.
 */
object CartridgeSlotConfig {

    /**
     * The height of the cartridge slot card as a fraction of the screen height.
     */
    const val SLOT_HEIGHT_FRACTION: Float = 0.16f

    /**
     * The distance the cartridge slot slides in dp before fading out
     * when a launch begins.
     */
    const val SLOT_SLIDE_DISTANCE_DP: Float = 40f

    /**
     * Duration of slide + fade out animation in ms when launching a ROM.
     */
    const val SLOT_SLIDE_DURATION_MS: Long = 300
}
