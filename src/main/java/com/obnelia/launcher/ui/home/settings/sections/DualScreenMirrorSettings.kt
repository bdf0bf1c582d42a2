/*
 * Builds the settings card for the mirror widget: a grid for choosing where the mirrored view is
 * anchored, a zoom slider, a touch-forwarding toggle, quick actions for screen-projection and
 * accessibility permissions, and a reset button. Every composable here is stateless. Values come
 * in from the caller's MirrorWidgetSettingsCard parameters, and each user action goes back out
 * through a callback, so a change shows only after the caller recomposes with updated state. The
 * sound manager is read from the LocalSoundManager composition local and passed to the child
 * controls. The preset grid and zoom slider also have a compact layout, selected by a flag, for
 * callers that need it.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.R
import com.obnelia.launcher.managers.ProjectionPermissionState
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton
import com.obnelia.launcher.ui.home.settings.SettingsSectionCard
import com.obnelia.launcher.ui.home.settings.SettingsSliderField
import com.obnelia.launcher.ui.home.settings.SettingsToggleRow
import com.obnelia.launcher.ui.secondary.widgets.MainScreenMirrorConfig
import com.obnelia.launcher.ui.secondary.widgets.MirrorAnchorPreset

/**
 * Reads only anchorPreset, zoomLevel and touchForwardingEnabled from config. The two permission
 * inputs decide which status texts and quick-action cards appear, and nothing is changed here
 * directly.
 */
@Composable
fun MirrorWidgetSettingsCard(
    config: MainScreenMirrorConfig,
    onAnchorPresetChanged: (MirrorAnchorPreset) -> Unit,
    onZoomLevelChanged: (Float) -> Unit,
    onTouchForwardingChanged: (Boolean) -> Unit,
    onRequestProjectionPermission: () -> Unit,
    projectionPermissionState: ProjectionPermissionState,
    isAccessibilityServiceEnabled: Boolean,
    onReset: () -> Unit,
    onOpenAccessibilitySettings: () -> Unit
) {
    // This is read once per composition and passed to the toggle and reset button so their clicks
    // play sounds.
    val soundManager = com.obnelia.launcher.audio.LocalSoundManager.current

    SettingsSectionCard(
        title = stringResource(R.string.mirror_widget_settings_title),
        description = stringResource(R.string.mirror_widget_settings_subtitle),
        modifier = Modifier.fillMaxWidth(),
        spacing = 16.dp
    ) {
        Text(
            text = stringResource(R.string.mirror_widget_preset_title),
            style = MaterialTheme.typography.titleMedium
        )
        // The compact argument is not passed here, so this card always uses the full-size grid and
        // slider layouts.
        MirrorPresetGrid(
            selectedPreset = config.anchorPreset,
            onPresetSelected = onAnchorPresetChanged
        )

        MirrorZoomSlider(
            zoomLevel = config.zoomLevel,
            onZoomLevelChanged = onZoomLevelChanged
        )

        HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)

        SettingsToggleRow(
            label = stringResource(R.string.mirror_widget_touch_forwarding_title),
            description = stringResource(R.string.mirror_widget_touch_forwarding_subtitle),
            checked = config.touchForwardingEnabled,
            onCheckedChange = onTouchForwardingChanged,
            soundManager = soundManager,
            textStyle = MaterialTheme.typography.titleMedium
        )
        // The accessibility hint depends on both flags. With forwarding off, nothing is shown.
        // With forwarding on and the service off, an action card links to accessibility settings.
        // With forwarding on and the service on, a single confirmation line is shown.
        if (config.touchForwardingEnabled) {
            if (!isAccessibilityServiceEnabled) {
                MirrorQuickActionCard(
                    title = stringResource(R.string.mirror_widget_accessibility_quick_action_title),
                    status = stringResource(R.string.mirror_widget_touch_forwarding_accessibility_required),
                    actionLabel = stringResource(R.string.mirror_widget_open_accessibility_settings),
                    onAction = onOpenAccessibilitySettings
                )
            } else {
                Text(
                    text = stringResource(R.string.mirror_widget_accessibility_ready),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.primary
                )
            }
        }

        HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)

        Text(
            text = stringResource(R.string.mirror_widget_quick_actions_title),
            style = MaterialTheme.typography.titleMedium
        )
        // Only Active and DeniedDisabled get their own status text. Every other
        // ProjectionPermissionState falls through to the text saying permission is requested when
        // capture starts.
        val projectionStatusText = when (projectionPermissionState) {
            ProjectionPermissionState.Active -> stringResource(R.string.mirror_widget_start_capture)
            ProjectionPermissionState.DeniedDisabled -> stringResource(R.string.mirror_widget_system_wide_disabled_denied)
            else -> stringResource(R.string.mirror_widget_projection_requested_on_start)
        }
        // Only the label changes for a denied state. The same onRequestProjectionPermission
        // callback runs either way.
        val projectionActionLabel = if (projectionPermissionState == ProjectionPermissionState.DeniedDisabled) {
            stringResource(R.string.mirror_widget_rerequest_projection_permission)
        } else {
            stringResource(R.string.mirror_widget_request_projection_permission)
        }
        // The projection card is shown for every permission state, including Active.
        MirrorQuickActionCard(
            title = stringResource(R.string.mirror_widget_projection_quick_action_title),
            status = projectionStatusText,
            actionLabel = projectionActionLabel,
            onAction = onRequestProjectionPermission
        )
        // This card depends only on the service flag, not on touch forwarding. So with forwarding
        // on and the service off, the card appears both here and in the touch-forwarding section
        // above.
        if (!isAccessibilityServiceEnabled) {
            MirrorQuickActionCard(
                title = stringResource(R.string.mirror_widget_accessibility_quick_action_title),
                status = stringResource(R.string.mirror_widget_touch_forwarding_accessibility_required),
                actionLabel = stringResource(R.string.mirror_widget_open_accessibility_settings),
                onAction = onOpenAccessibilitySettings
            )
        }

        HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)

        // This only calls onReset. Restoring defaults and recomposing with the new config are left
        // to the caller.
        SettingsOutlinedActionButton(
            text = stringResource(R.string.mirror_widget_reset_button),
            onClick = onReset,
            soundManager = soundManager,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/**
 * Shows the nine anchor presets as a 3x3 grid ordered top to bottom and left to right, matching
 * their screen positions. The compact flag narrows the gaps from 4dp to 2dp, widens the button
 * aspect ratio from 2 to 3 so buttons are shorter, and shrinks corner radii from 8dp to 6dp.
 */
@Composable
fun MirrorPresetGrid(
    selectedPreset: MirrorAnchorPreset,
    onPresetSelected: (MirrorAnchorPreset) -> Unit,
    compact: Boolean = false
) {
    val soundManager = com.obnelia.launcher.audio.LocalSoundManager.current
    // The list is rebuilt on every recomposition. Its order alone fixes each preset's cell, so
    // reordering it moves buttons on screen.
    val rows = listOf(
        listOf(
            MirrorAnchorPreset.TopLeft,
            MirrorAnchorPreset.TopCenter,
            MirrorAnchorPreset.TopRight
        ),
        listOf(
            MirrorAnchorPreset.CenterLeft,
            MirrorAnchorPreset.Center,
            MirrorAnchorPreset.CenterRight
        ),
        listOf(
            MirrorAnchorPreset.BottomLeft,
            MirrorAnchorPreset.BottomCenter,
            MirrorAnchorPreset.BottomRight
        )
    )
    Column(verticalArrangement = Arrangement.spacedBy(if (compact) 2.dp else 4.dp)) {
        rows.forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(if (compact) 2.dp else 4.dp)
            ) {
                // Each button gets weight(1f), so the three cells in a row share the width
                // equally. Their height then follows from the aspect ratio.
                row.forEach { preset ->
                    val isSelected = preset == selectedPreset
                    if (isSelected) {
                        // The selected preset is shown filled; clicking it again does nothing
                        Button(
                            onClick = {},
                            modifier = Modifier
                                .weight(1f)
                                .aspectRatio(if (compact) 3f else 2f),
                            shape = androidx.compose.foundation.shape.RoundedCornerShape(if (compact) 6.dp else 8.dp)
                        ) {
                            Text(
                                text = preset.labelResId(),
                                style = MaterialTheme.typography.labelSmall,
                                textAlign = TextAlign.Center
                            )
                        }
                    } else {
                        // The selection sound plays before the callback. The highlight moves only
                        // when the caller passes the new preset back as selectedPreset.
                        OutlinedButton(
                            onClick = {
                                soundManager.playSelectionSound()
                                onPresetSelected(preset)
                            },
                            modifier = Modifier
                                .weight(1f)
                                .aspectRatio(if (compact) 3f else 2f),
                            shape = androidx.compose.foundation.shape.RoundedCornerShape(if (compact) 6.dp else 8.dp)
                        ) {
                            Text(
                                text = preset.labelResId(),
                                style = MaterialTheme.typography.labelSmall,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Despite the name, this returns the resolved localized string, not a resource id. It must be
 * called from a composable because it uses stringResource. The when has no else branch, so adding
 * a MirrorAnchorPreset value means adding a branch here.
 */
@Composable
fun MirrorAnchorPreset.labelResId(): String {
    val resId = when (this) {
        MirrorAnchorPreset.TopLeft -> R.string.mirror_widget_preset_top_left
        MirrorAnchorPreset.TopCenter -> R.string.mirror_widget_preset_top_center
        MirrorAnchorPreset.TopRight -> R.string.mirror_widget_preset_top_right
        MirrorAnchorPreset.CenterLeft -> R.string.mirror_widget_preset_center_left
        MirrorAnchorPreset.Center -> R.string.mirror_widget_preset_center
        MirrorAnchorPreset.CenterRight -> R.string.mirror_widget_preset_center_right
        MirrorAnchorPreset.BottomLeft -> R.string.mirror_widget_preset_bottom_left
        MirrorAnchorPreset.BottomCenter -> R.string.mirror_widget_preset_bottom_center
        MirrorAnchorPreset.BottomRight -> R.string.mirror_widget_preset_bottom_right
    }
    return stringResource(resId)
}

/**
 * The range 1..4 with steps = 5 adds five stops between the ends, giving seven positions 0.5
 * apart: 1, 1.5, 2, 2.5, 3, 3.5, 4. The same range and steps are used in both layouts, so both
 * snap to the same values.
 */
@Composable
fun MirrorZoomSlider(
    zoomLevel: Float,
    onZoomLevelChanged: (Float) -> Unit,
    compact: Boolean = false
) {
    // The full layout delegates to the shared SettingsSliderField and returns early. The code
    // below builds the compact layout.
    if (!compact) {
        SettingsSliderField(
            title = stringResource(R.string.mirror_widget_zoom_level),
            value = zoomLevel,
            onValueChange = onZoomLevelChanged,
            valueLabel = stringResource(R.string.mirror_widget_zoom_value, zoomLevel),
            valueRange = 1f..4f,
            steps = 5
        )
        return
    }
    Column(verticalArrangement = Arrangement.spacedBy(if (compact) 0.dp else 4.dp)) {
        // In the compact layout, the title and the current value sit on one row at opposite ends,
        // above a bare Slider.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.mirror_widget_zoom_level),
                style = MaterialTheme.typography.labelMedium
            )
            Text(
                text = stringResource(R.string.mirror_widget_zoom_value, zoomLevel),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.primary
            )
        }
        // onValueChange fires continuously while dragging. The thumb moves only as far as the
        // caller feeds back the new zoomLevel.
        Slider(
            value = zoomLevel,
            onValueChange = onZoomLevelChanged,
            valueRange = 1f..4f,
            steps = 5,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/**
 * Shows a title, a status line and one outlined action button inside a rounded, tinted panel. It
 * is used both for projection permission and for opening accessibility settings.
 */
@Composable
fun MirrorQuickActionCard(
    title: String,
    status: String,
    actionLabel: String,
    onAction: () -> Unit
) {
    val soundManager = com.obnelia.launcher.audio.LocalSoundManager.current

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleSmall
            )
            Text(
                text = status,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // The sound manager comes from the composition local, so callers pass only the click
            // callback.
            SettingsOutlinedActionButton(
                text = actionLabel,
                onClick = onAction,
                soundManager = soundManager
            )
        }
    }
}
