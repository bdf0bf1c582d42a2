/*
 * Bluetooth availability and remembered devices, defaulting to permission-required with none.
 */
package com.obnelia.launcher.ui.overlay.quickmenu

internal data class BluetoothSnapshot(
    val availability: BluetoothAvailability = BluetoothAvailability.PermissionRequired,
    val devices: List<RememberedBluetoothDevice> = emptyList(),
)
