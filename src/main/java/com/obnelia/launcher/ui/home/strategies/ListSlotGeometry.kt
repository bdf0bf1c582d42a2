package com.obnelia.launcher.ui.home.strategies

import androidx.compose.ui.unit.Dp

/** Geometry for one row slot. */
internal data class ListSlotGeometry private constructor(
    /** Whether this slot is the active one. */
    val active: Boolean,
    /** Per-row pitch in px. */
    val rowPitchPx: Float,
    /** Per-row pitch in dp. */
    val rowPitchDp: Dp,
    /** Content padding in dp. */
    val contentPaddingDp: Dp,
)
