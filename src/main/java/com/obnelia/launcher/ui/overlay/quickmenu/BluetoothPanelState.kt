/*
 * Holds the latest Bluetooth snapshot and any connect attempt.
 */
package com.obnelia.launcher.ui.overlay.quickmenu

internal data class BluetoothPanelState(
    val snapshot: BluetoothSnapshot = BluetoothSnapshot(),
    val attempt: BluetoothAttempt? = null,
)
