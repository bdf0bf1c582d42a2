/*
 * Draws one clickable row for a remembered Bluetooth device and picks its icon, colours and texts
 * from the device's kind, link state and the current connection attempt. Focus is tracked in local
 * state, and that state switches the chip's surface role, its border and a controller hint
 * together. The status line comes from label, and the trailing action text comes from actionLabel,
 * which also weighs whether the attempt in progress targets this device. The caller supplies the
 * click action and, optionally, a focus requester.
 */
package com.obnelia.launcher.ui.overlay.quickmenu

import android.view.KeyEvent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.Headphones
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.components.controllerPromptFor
import com.obnelia.launcher.ui.designsystem.style.ChromeSurfaceRole
import com.obnelia.launcher.ui.designsystem.style.LauncherChromeChip
import com.obnelia.launcher.ui.designsystem.style.LauncherHintPill

/**
 * A remembered Bluetooth device row in the quick menu: kind icon, name, link status and the label of the action a click
 * performs. While focused, the row is emphasized, gets a focus border and shows a controller hint.
 */
@Composable
internal fun QuickMenuBluetoothDeviceRow(
    device: RememberedBluetoothDevice,
    attempt: BluetoothAttempt?,
    onClick: () -> Unit,
    requester: FocusRequester?,
) {
    // Set from onFocusChanged using hasFocus, so it is also true when a child of the chip holds
    // focus; it drives the role, the border and the hint pill.
    var hasFocus by remember { mutableStateOf(false) }
    // True only when the attempt is for this row's own address and still Waiting, so a pending
    // attempt on another device leaves this row's action label to its own link state.
    val waiting = attempt?.address == device.address &&
        attempt.status == BluetoothAttemptStatus.Waiting
    // Shared by the icon tint and the status text, so both turn primary only when the link is
    // Connected.
    val accent = if (device.link == BluetoothLink.Connected) {
        MaterialTheme.colorScheme.primary
    } else {
        MaterialTheme.colorScheme.onSurfaceVariant
    }
    // The when covers every kind with no else branch, so adding a kind forces a choice of icon
    // here.
    val icon = when (device.kind) {
        BluetoothDeviceKind.Audio -> Icons.Default.Headphones
        BluetoothDeviceKind.Input -> Icons.Default.SportsEsports
        BluetoothDeviceKind.Other -> Icons.Default.Bluetooth
    }
    // Built from a dimension resource so the chip's click area and the focus border share the same
    // corners.
    val rowShape = RoundedCornerShape(dimensionResource(R.dimen.quick_menu_bt_row_radius))

    LauncherChromeChip(
        role = if (hasFocus) ChromeSurfaceRole.Emphasized else ChromeSurfaceRole.QuietChrome,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = dimensionResource(R.dimen.quick_menu_bt_row_height))
            .then(requester?.let { Modifier.focusRequester(it) } ?: Modifier)
            .onFocusChanged { hasFocus = it.hasFocus },
        onClick = onClick,
        shape = rowShape,
        border = if (hasFocus) {
            // The border exists only while focused; null removes it entirely rather than drawing a
            // transparent stroke.
            BorderStroke(dimensionResource(R.dimen.settings_focus_border_width), MaterialTheme.colorScheme.primary)
        } else {
            null
        },
        enabled = true,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = dimensionResource(R.dimen.quick_menu_pill_padding_horizontal),
                    vertical = dimensionResource(R.dimen.quick_menu_pill_padding_vertical),
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.quick_menu_row_spacing)),
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(dimensionResource(R.dimen.quick_menu_bt_device_icon_size)),
                tint = accent,
            )
            // Weight 1f gives the name and status all spare width, which pushes the hint pill and
            // action label to the row's end.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = device.name.ifBlank { stringResource(R.string.quick_menu_bt_unnamed) },
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = stringResource(label(device.link)),
                    style = MaterialTheme.typography.bodySmall,
                    color = accent,
                )
            }
            // The A-button prompt appears only on the focused row, next to the action it would
            // trigger.
            if (hasFocus) {
                LauncherHintPill(controllerPromptFor(KeyEvent.KEYCODE_BUTTON_A), compact = true)
            }
            Text(
                text = stringResource(actionLabel(device, waiting)),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurface,
            )
        }
    }
}

/**
 * The first matching branch wins, so an unsupported device always reads as not supported, even
 * while connected. A Disconnected device with a Waiting attempt for its address shows the waiting
 * label, a Connected one offers disconnect, and Unknown shows loading.
 */
private fun actionLabel(device: RememberedBluetoothDevice, waiting: Boolean): Int = when {
    !device.supported -> R.string.quick_menu_bt_not_supported
    waiting || device.link == BluetoothLink.Connecting || device.link == BluetoothLink.Disconnecting ->
        R.string.quick_menu_bt_waiting
    device.link == BluetoothLink.Connected -> R.string.quick_menu_bt_disconnect
    device.link == BluetoothLink.Unknown -> R.string.quick_menu_bt_loading
    else -> R.string.quick_menu_bt_connect
}

/**
 * The when has no else branch, so each link state needs its own status string; Disconnected is
 * shown as the saved label.
 */
private fun label(link: BluetoothLink): Int = when (link) {
    BluetoothLink.Connected -> R.string.quick_menu_bt_connected
    BluetoothLink.Disconnected -> R.string.quick_menu_bt_saved
    BluetoothLink.Connecting -> R.string.quick_menu_bt_connecting
    BluetoothLink.Disconnecting -> R.string.quick_menu_bt_disconnecting
    BluetoothLink.Unknown -> R.string.quick_menu_bt_unknown
}
