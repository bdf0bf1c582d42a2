/*
 * Drives the quick menu's Bluetooth panel. toggle asks the gateway to connect or disconnect one
 * remembered device and records that request as an attempt. refresh re-reads the gateway and
 * resolves the attempt against the new snapshot. Both run under one mutex, so they never
 * interleave, and observers see results only through state.
 */
package com.obnelia.launcher.ui.overlay.quickmenu

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class QuickMenuBluetoothController(
    private val gateway: QuickMenuBluetoothGateway,
    private val nowMs: () -> Long,
) {
    /**
     * Starts with permission-required availability, no devices and no attempt until the first
     * refresh or toggle.
     */
    private val mutableState = MutableStateFlow(BluetoothPanelState())
    private val mutex = Mutex()
    val state: StateFlow<BluetoothPanelState> = mutableState.asStateFlow()

    suspend fun refresh() = mutex.withLock {
        val snapshot = gateway.snapshot()
        // Only a Waiting attempt can change here; a finished one is kept so its status stays
        // visible.
        val attempt = mutableState.value.attempt?.reconcile(snapshot)
        mutableState.value = BluetoothPanelState(snapshot = snapshot, attempt = attempt)
    }

    suspend fun toggle(address: String): Unit = mutex.withLock {
        val current = mutableState.value.attempt
        // Ignore new requests while one is still pending.
        if (current?.status == BluetoothAttemptStatus.Waiting) return
        val snapshot = gateway.snapshot()
        // An address missing from the fresh snapshot ends the call silently.
        val target = snapshot.devices.firstOrNull { it.address == address } ?: return
        // Only a Ready adapter and a supported device that is fully Connected or Disconnected can
        // be toggled; other link states are ignored.
        if (snapshot.availability != BluetoothAvailability.Ready || !target.supported || target.link !in listOf(BluetoothLink.Connected, BluetoothLink.Disconnected)) return
        // A Disconnected device gets a connect and a Connected one a disconnect; the deadline is
        // 15 s ahead, e.g. nowMs 1000 gives 16000.
        val attempt = BluetoothAttempt(
            address = address,
            name = target.name,
            connect = target.link == BluetoothLink.Disconnected,
            deadlineMs = nowMs() + REQUEST_TIMEOUT_MS,
        )
        // Published before the request so the attempt shows while the gateway call suspends;
        // refresh waits on the mutex until it returns.
        mutableState.value = BluetoothPanelState(snapshot, attempt)
        val result = gateway.request(address, attempt.connect)
        mutableState.value = mutableState.value.copy(
            attempt = attempt.copy(
                status = when (result) {
                    BluetoothRequestResult.Accepted -> BluetoothAttemptStatus.Waiting
                    BluetoothRequestResult.Unavailable -> BluetoothAttemptStatus.Unavailable
                    BluetoothRequestResult.Rejected -> BluetoothAttemptStatus.Rejected
                },
            ),
        )
    }

    // Resolves a pending attempt against the latest device snapshot.
    private fun BluetoothAttempt.reconcile(snapshot: BluetoothSnapshot): BluetoothAttempt {
        if (status != BluetoothAttemptStatus.Waiting) return this
        val target = snapshot.devices.firstOrNull { it.address == address }?.link
        // Lost availability wins first, then a reached target link, and only then the deadline, so
        // a success seen late still reads Connected or Disconnected.
        val next = when {
            snapshot.availability != BluetoothAvailability.Ready -> BluetoothAttemptStatus.Unavailable
            connect && target == BluetoothLink.Connected -> BluetoothAttemptStatus.Connected
            !connect && target == BluetoothLink.Disconnected -> BluetoothAttemptStatus.Disconnected
            nowMs() >= deadlineMs -> BluetoothAttemptStatus.TimedOut
            else -> BluetoothAttemptStatus.Waiting
        }
        return copy(status = next)
    }

    companion object {
        private const val REQUEST_TIMEOUT_MS = 15_000L
    }
}
