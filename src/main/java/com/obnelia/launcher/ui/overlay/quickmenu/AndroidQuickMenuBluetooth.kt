package com.obnelia.launcher.ui.overlay.quickmenu

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The quick menu's Bluetooth panel on the device's adapter: lists the bonded devices with their
 * links, and asks the audio (A2DP) or input (HID host) profile to connect or disconnect one.
 */
internal class AndroidQuickMenuBluetooth @Inject constructor(
    @ApplicationContext private val context: Context,
) : QuickMenuBluetoothGateway {
    private val adapter: BluetoothAdapter?
        get() = context.getSystemService(BluetoothManager::class.java)?.adapter

    private fun hasConnectPermission(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED

    @SuppressLint("MissingPermission")
    override suspend fun snapshot(): BluetoothSnapshot {
        val bluetooth = adapter ?: return BluetoothSnapshot(BluetoothAvailability.Unavailable)
        if (!hasConnectPermission()) return BluetoothSnapshot(BluetoothAvailability.PermissionRequired)
        if (!bluetooth.isEnabled) return BluetoothSnapshot(BluetoothAvailability.Off)
        val devices = bluetooth.bondedDevices.orEmpty().map { device ->
            val kind = kindOf(device)
            RememberedBluetoothDevice(
                address = device.address,
                name = device.name.orEmpty(),
                link = linkOf(device),
                supported = kind != BluetoothDeviceKind.Other,
                kind = kind,
            )
        }.sortedBy { it.name.lowercase() }
        return BluetoothSnapshot(BluetoothAvailability.Ready, devices)
    }

    @SuppressLint("MissingPermission")
    override suspend fun request(address: String, connect: Boolean): BluetoothRequestResult {
        val bluetooth = adapter ?: return BluetoothRequestResult.Unavailable
        if (!hasConnectPermission() || !bluetooth.isEnabled) return BluetoothRequestResult.Unavailable
        val device = bluetooth.bondedDevices.orEmpty().firstOrNull { it.address == address }
            ?: return BluetoothRequestResult.Unavailable
        val profileId = when (kindOf(device)) {
            BluetoothDeviceKind.Audio -> BluetoothProfile.A2DP
            BluetoothDeviceKind.Input -> HID_HOST_PROFILE
            BluetoothDeviceKind.Other -> return BluetoothRequestResult.Unavailable
        }
        val proxy = profileProxy(bluetooth, profileId) ?: return BluetoothRequestResult.Unavailable
        return try {
            // The profile's connect and disconnect calls are not part of the public SDK, so they
            // are looked up at run time; a device without them reports the request unavailable.
            val method = proxy.javaClass.getMethod(if (connect) "connect" else "disconnect", BluetoothDevice::class.java)
            if (method.invoke(proxy, device) == true) BluetoothRequestResult.Accepted else BluetoothRequestResult.Rejected
        } catch (_: NoSuchMethodException) {
            BluetoothRequestResult.Unavailable
        } catch (_: ReflectiveOperationException) {
            BluetoothRequestResult.Rejected
        } catch (_: SecurityException) {
            BluetoothRequestResult.Rejected
        } finally {
            bluetooth.closeProfileProxy(profileId, proxy)
        }
    }

    private suspend fun profileProxy(bluetooth: BluetoothAdapter, profileId: Int): BluetoothProfile? =
        withTimeoutOrNull(PROXY_TIMEOUT_MS) {
            suspendCancellableCoroutine { continuation ->
                val requested = bluetooth.getProfileProxy(
                    context,
                    object : BluetoothProfile.ServiceListener {
                        override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
                            if (continuation.isActive) {
                                continuation.resume(proxy) { _, _, _ -> bluetooth.closeProfileProxy(profileId, proxy) }
                            } else {
                                bluetooth.closeProfileProxy(profileId, proxy)
                            }
                        }

                        override fun onServiceDisconnected(profile: Int) {
                            if (continuation.isActive) continuation.resume(null)
                        }
                    },
                    profileId,
                )
                if (!requested && continuation.isActive) continuation.resume(null)
            }
        }

    @SuppressLint("MissingPermission")
    private fun kindOf(device: BluetoothDevice): BluetoothDeviceKind =
        when (device.bluetoothClass?.majorDeviceClass) {
            BluetoothClass.Device.Major.PERIPHERAL -> BluetoothDeviceKind.Input
            BluetoothClass.Device.Major.AUDIO_VIDEO -> BluetoothDeviceKind.Audio
            else -> BluetoothDeviceKind.Other
        }

    /** The bonded device's link; the connection flag is read through the device's own query. */
    private fun linkOf(device: BluetoothDevice): BluetoothLink =
        runCatching { device.javaClass.getMethod("isConnected").invoke(device) as Boolean }
            .map { connected -> if (connected) BluetoothLink.Connected else BluetoothLink.Disconnected }
            .getOrDefault(BluetoothLink.Unknown)

    private companion object {
        /** BluetoothProfile.HID_HOST, which the public SDK does not name. */
        const val HID_HOST_PROFILE = 4
        const val PROXY_TIMEOUT_MS = 2_000L
    }
}
