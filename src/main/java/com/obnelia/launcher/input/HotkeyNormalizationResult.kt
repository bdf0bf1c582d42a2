package com.obnelia.launcher.input

/**
 * Pairs the normalized config with the notices that list what was changed.
 */
data class HotkeyNormalizationResult(
    val config: HotkeyConfig,
    val notices: List<HotkeyNormalizationNotice>
)
