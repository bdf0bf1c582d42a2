/*
 * Shows a settings toggle that turns the grid detail pane on or off, with a caller-supplied side
 * selector that animates in beneath it. The composable remembers the last visible mode, so
 * switching the pane back on restores that side rather than resetting it.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.TextStyle
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.settings.SettingsToggleRow

@Composable
fun GridDetailPaneEnableAndSideRow(
    detailPaneMode: GridDetailPaneMode,
    onDetailPaneModeChanged: (GridDetailPaneMode) -> Unit,
    soundManager: SoundManager,
    enableLabel: String,
    modifier: Modifier = Modifier,
    style: TextStyle? = null,
    sideSelector: @Composable (
        currentMode: GridDetailPaneMode,
        onModeChanged: (GridDetailPaneMode) -> Unit,
    ) -> Unit,
) {
    // Side to restore when the pane is switched back on.
    var lastVisibleSide by remember { mutableStateOf(DefaultGridDetailPaneSide) }
    val sectionSpacing = dimensionResource(R.dimen.grid_detail_pane_section_spacing)
    // The effect reruns each time detailPaneMode changes and stores only visible modes, so
    // switching to Off never overwrites the remembered side.
    LaunchedEffect(detailPaneMode) {
        if (detailPaneMode.isVisible) {
            lastVisibleSide = detailPaneMode
        }
    }

    Column(modifier = modifier.fillMaxWidth()) {
        // Checking the toggle emits the remembered side and unchecking emits Off, which the effect
        // above then ignores.
        SettingsToggleRow(
            label = enableLabel,
            checked = detailPaneMode.isVisible,
            onCheckedChange = { enabled ->
                onDetailPaneModeChanged(
                    if (enabled) lastVisibleSide else GridDetailPaneMode.Off,
                )
            },
            soundManager = soundManager,
            textStyle = style ?: MaterialTheme.typography.bodyLarge,
        )
        // The content stays composed while the exit animation runs, even though detailPaneMode is
        // already Off by then.
        AnimatedVisibility(visible = detailPaneMode.isVisible) {
            Column(modifier = Modifier.fillMaxWidth()) {
                Spacer(modifier = Modifier.height(sectionSpacing))
                // While the pane hides, the selector is handed lastVisibleSide instead of Off, so
                // it keeps showing the previous choice until it disappears.
                sideSelector(
                    detailPaneMode.takeIf { it.isVisible } ?: lastVisibleSide,
                    onDetailPaneModeChanged,
                )
            }
        }
    }
}
