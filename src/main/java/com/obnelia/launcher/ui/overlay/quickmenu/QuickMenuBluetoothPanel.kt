/*
 * Renders the Bluetooth section of the quick menu from a BluetoothPanelState. A header row shows
 * the title, device counts when Bluetooth is Ready, and a chip that opens Bluetooth settings.
 * Below it, the snapshot's availability chooses the body. PermissionRequired or Off shows an
 * explanation and an action chip. Unavailable shows only a message. Any other availability shows
 * the last attempt's failure, an empty notice and a lazy list of device rows. The defaultFocus
 * requester goes to the action chip, the first supported device row or the settings chip,
 * depending on these same conditions.
 */
package com.obnelia.launcher.ui.overlay.quickmenu

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R

@Composable
internal fun QuickMenuBluetoothPanel(
    state: BluetoothPanelState,
    callbacks: QuickMenuCallbacks,
    defaultFocus: FocusRequester,
    modifier: Modifier = Modifier
) {
    val snapshot = state.snapshot
    // Both blocked states render their own action chip that claims defaultFocus, so this flag
    // keeps the header's settings chip from also taking it.
    val blocked = snapshot.availability == BluetoothAvailability.PermissionRequired ||
        snapshot.availability == BluetoothAvailability.Off
    // The first supported device takes the default focus; without one, the settings chip does.
    val firstDevice = snapshot.devices.firstOrNull { it.supported }?.address
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.quick_menu_pill_gap)),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.quick_menu_pill_gap)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(stringResource(R.string.quick_menu_bt_saved_title), style = MaterialTheme.typography.titleMedium)
                // Counts are shown only when Ready; with 3 devices of which 1 is Connected, the
                // string is formatted with 3 and 1.
                if (snapshot.availability == BluetoothAvailability.Ready) {
                    Text(
                        stringResource(
                            R.string.quick_menu_bt_counts,
                            snapshot.devices.size,
                            snapshot.devices.count { it.link == BluetoothLink.Connected }
                        ),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
            // This chip takes focus only when nothing is blocked and no device is supported, such
            // as an empty list or a list of only unsupported devices.
            TopBarChip(
                onClick = callbacks.onOpenBluetoothSettings,
                focusRequester = if (!blocked && firstDevice == null) defaultFocus else null
            ) {
                Text(stringResource(R.string.quick_menu_bt_settings))
            }
        }
        when {
            snapshot.availability == BluetoothAvailability.PermissionRequired ||
                snapshot.availability == BluetoothAvailability.Off -> {
                // The one flag picks both the body text and the chip label, while the chip calls
                // onBluetoothPermission in either case.
                val permission = snapshot.availability == BluetoothAvailability.PermissionRequired
                Text(
                    stringResource(
                        if (permission) {
                            R.string.quick_menu_bt_permission_body
                        } else {
                            R.string.quick_menu_bt_off
                        }
                    )
                )
                TopBarChip(
                    onClick = callbacks.onBluetoothPermission,
                    focusRequester = defaultFocus
                ) {
                    Text(
                        stringResource(
                            if (permission) {
                                R.string.quick_menu_bt_allow
                            } else {
                                R.string.quick_menu_bt_enable
                            }
                        )
                    )
                }
            }
            snapshot.availability == BluetoothAvailability.Unavailable ->
                Text(stringResource(R.string.quick_menu_bt_unavailable))
            else -> {
                // This message shows above the list whenever an attempt exists, but
                // BluetoothFailureMessage draws nothing unless the attempt's status is a failure.
                state.attempt?.let { BluetoothFailureMessage(it) }
                // The notice sits above the list, which is still composed, just with no rows.
                if (snapshot.devices.isEmpty()) {
                    Text(stringResource(R.string.quick_menu_bt_empty))
                }
                // weight(1f) lets the list fill the Column's remaining height and scroll inside
                // it, rather than pushing the header away.
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.quick_menu_bt_row_gap))
                ) {
                    // Rows are keyed by address, so addresses must be unique within
                    // snapshot.devices, because LazyColumn rejects duplicate keys. The null
                    // content type puts every row in one reuse pool.
                    items(
                        snapshot.devices,
                        key = { it.address },
                        contentType = { null }
                    ) { device ->
                        QuickMenuBluetoothDeviceRow(
                            device = device,
                            attempt = state.attempt,
                            onClick = {
                                if (device.supported) {
                                    callbacks.onBluetoothDevice(device.address)
                                } else {
                                    // Unsupported devices can't be acted on here, so tapping them
                                    // sends the user to the system Bluetooth settings instead.
                                    callbacks.onOpenBluetoothSettings()
                                }
                            },
                            requester = if (device.address == firstDevice) defaultFocus else null
                        )
                    }
                }
            }
        }
    }
}

/**
 * Only TimedOut, Unavailable and Rejected produce a message, and any other status returns before
 * composing anything.
 */
@Composable
private fun BluetoothFailureMessage(attempt: BluetoothAttempt) {
    val message = when (attempt.status) {
        BluetoothAttemptStatus.TimedOut -> R.string.quick_menu_bt_request_timeout
        BluetoothAttemptStatus.Unavailable -> R.string.quick_menu_bt_request_unavailable
        BluetoothAttemptStatus.Rejected -> R.string.quick_menu_bt_request_rejected
        else -> return
    }
    // A blank name such as " " falls back to the unnamed label, so the message never shows an
    // empty device name.
    val name = attempt.name.takeIf(String::isNotBlank)
        ?: stringResource(R.string.quick_menu_bt_unnamed)
    Text(
        stringResource(message, name),
        color = MaterialTheme.colorScheme.error,
        style = MaterialTheme.typography.bodySmall
    )
}
