/*
 * Shows a header chip labelled with the reset-adjustments string; tapping it runs the reset
 * callback, and the sound manager is passed through to the chip.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager

/**
 * The overlay's reset-adjustments header chip.
 */
internal class OverlayResetAdjustmentsButton(
    private val resetAdjustments: () -> Unit,
    private val soundManager: SoundManager,
) {
    @Composable
    fun Content() {
        // The lambda from the constructor is passed on unchanged, so a click runs it directly.
        OverlayHeaderChip(
            label = stringResource(R.string.overlay_reset_adjustments_button),
            onClick = resetAdjustments,
            soundManager = soundManager,
        )
    }
}
