/*
 * Outcome of asking the gateway to connect or disconnect a device.
 */
package com.obnelia.launcher.ui.overlay.quickmenu

internal enum class BluetoothRequestResult {
    Accepted,
    Unavailable,
    Rejected,
}
