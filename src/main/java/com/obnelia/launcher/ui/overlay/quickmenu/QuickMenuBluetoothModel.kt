package com.obnelia.launcher.ui.overlay.quickmenu

/** The two tabs of the quick menu. */
enum class QuickMenuTab { Achievements, Bluetooth }

/** Whether the quick menu can list and toggle Bluetooth devices. */
enum class BluetoothAvailability { Ready, Off, PermissionRequired, Unavailable }

/** A remembered device's current link. */
enum class BluetoothLink { Connected, Connecting, Disconnected, Disconnecting, Unknown }

/** What kind of device a remembered device is, for its icon. */
enum class BluetoothDeviceKind { Input, Audio, Other }

/** Where a connect or disconnect request stands. */
enum class BluetoothAttemptStatus { Waiting, Connected, Disconnected, TimedOut, Unavailable, Rejected }

/** One connect ([connect] true) or disconnect request for a device, ending by [deadlineMs]. */
internal data class BluetoothAttempt(
    val address: String,
    val name: String,
    val connect: Boolean,
    val deadlineMs: Long,
    val status: BluetoothAttemptStatus = BluetoothAttemptStatus.Waiting,
)

/** The system side of the quick menu's Bluetooth panel. */
internal interface QuickMenuBluetoothGateway {
    /** The adapter's availability and the remembered devices with their links. */
    suspend fun snapshot(): BluetoothSnapshot

    /** Asks the system to connect or disconnect the device at [address]. */
    suspend fun request(address: String, connect: Boolean): BluetoothRequestResult
}

/** What the quick menu's controls do. */
class QuickMenuCallbacks(
    val onSelectTab: (QuickMenuTab) -> Unit,
    val onCycleViewMode: () -> Unit,
    val onAchievementFocused: (Int) -> Unit,
    val onRetryAchievements: () -> Unit,
    val onReturnToLauncher: () -> Unit,
    val onBluetoothDevice: (String) -> Unit,
    val onBluetoothPermission: () -> Unit,
    val onOpenBluetoothSettings: () -> Unit,
    val onClose: () -> Unit,
)
