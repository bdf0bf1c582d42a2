package com.obnelia.launcher.ui.overlay.quickmenu

/** One entry of the remembered Bluetooth devices list. */
data class RememberedBluetoothDevice(
    val address: String,
    val name: String,
    val link: BluetoothLink,
    val supported: Boolean,
    val kind: BluetoothDeviceKind = BluetoothDeviceKind.Other
)
