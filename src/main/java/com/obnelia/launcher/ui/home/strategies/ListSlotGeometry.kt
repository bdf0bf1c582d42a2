package com.obnelia.launcher.ui.home.strategies

import androidx.compose.ui.unit.Dp
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import com.obnelia.launcher.ui.home.browse.BrowseMotionTuning
import com.obnelia.launcher.ui.home.browse.browseSlotContentPaddingPx
import com.obnelia.launcher.ui.home.browse.browseSlotRowPitchPx

/** Geometry for one row slot. */
data class ListSlotGeometry internal constructor(
    /** Whether the geometry is ready: the derived row pitch is positive. */
    val active: Boolean,
    /** Per-row pitch in px. */
    val rowPitchPx: Float,
    /** Per-row pitch in dp. */
    val rowPitchDp: Dp,
    /** Content padding in dp. */
    val contentPaddingDp: Dp,
)

/**
 * Derives the list slot row pitch and content padding from [rowPitch] using [BrowseMotionTuning.DEFAULT];
 * the result is not ready while the derived pitch is not positive. Composable because it reads [LocalDensity].
 */
@Composable
internal fun rememberListSlotGeometry(rowPitch: Dp): ListSlotGeometry {
    val spec = BrowseMotionTuning.DEFAULT
    val density = LocalDensity.current
    val measuredRowPitchPx = with(density) { rowPitch.toPx() }
    val rowPitchPx = browseSlotRowPitchPx(measuredRowPitchPx, spec.slotVisibleRows)
    // A pitch of zero or below marks the geometry not ready; callers are expected to check this
    // before laying out rows.
    val ready = rowPitchPx > 0f
    val slotRowPitch = with(density) { rowPitchPx.toDp() }
    val rowContentPadding = with(density) {
        // Padding depends on both the measured pitch and the derived pitch, so it follows any
        // change to slotVisibleRows.
        browseSlotContentPaddingPx(measuredRowPitchPx, rowPitchPx).toDp()
    }
    // The arguments are positional, so their order must match ListSlotGeometry's parameter order.
    return ListSlotGeometry(
        ready,
        rowPitchPx,
        slotRowPitch,
        rowContentPadding,
    )
}
