/*
 * Bundles time text with optional battery percent and text plus battery state.
 */
package com.obnelia.launcher.ui.overlay

import com.obnelia.launcher.ui.components.BatteryVisualState

data class OverlayStatusPillContent(
    val timeText: String,
    val batteryPercent: Int?,
    val batteryText: String?,
    val batteryState: BatteryVisualState,
)
