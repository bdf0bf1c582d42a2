package com.obnelia.launcher.ui.overlay.quickmenu

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The quick menu's Bluetooth panel: connect requests and how they settle. */
class QuickMenuBluetoothControllerTest {

    private class FakeGateway(var link: BluetoothLink, var result: BluetoothRequestResult) : QuickMenuBluetoothGateway {
        val requests = mutableListOf<Pair<String, Boolean>>()

        override suspend fun snapshot() = BluetoothSnapshot(
            BluetoothAvailability.Ready,
            listOf(RememberedBluetoothDevice("AA", "Pad", link, supported = true, kind = BluetoothDeviceKind.Input)),
        )

        override suspend fun request(address: String, connect: Boolean): BluetoothRequestResult {
            requests += address to connect
            return result
        }
    }

    @Test
    fun acceptedConnectWaitsUntilTheDeviceConnects() = runBlocking {
        val gateway = FakeGateway(BluetoothLink.Disconnected, BluetoothRequestResult.Accepted)
        val controller = QuickMenuBluetoothController(gateway) { 1_000L }

        controller.toggle("AA")
        assertEquals(listOf("AA" to true), gateway.requests)
        assertEquals(BluetoothAttemptStatus.Waiting, controller.state.value.attempt?.status)

        gateway.link = BluetoothLink.Connected
        controller.refresh()
        assertEquals(BluetoothAttemptStatus.Connected, controller.state.value.attempt?.status)
    }

    @Test
    fun aRequestThatNeverLandsTimesOutAtTheDeadline() = runBlocking {
        var now = 1_000L
        val gateway = FakeGateway(BluetoothLink.Disconnected, BluetoothRequestResult.Accepted)
        val controller = QuickMenuBluetoothController(gateway) { now }

        controller.toggle("AA")
        now = 16_000L
        controller.refresh()

        assertEquals(BluetoothAttemptStatus.TimedOut, controller.state.value.attempt?.status)
    }

    @Test
    fun rejectedRequestEndsAtOnceAndUnknownDevicesAreIgnored() = runBlocking {
        val gateway = FakeGateway(BluetoothLink.Connected, BluetoothRequestResult.Rejected)
        val controller = QuickMenuBluetoothController(gateway) { 0L }

        controller.toggle("BB")
        assertNull(controller.state.value.attempt)

        controller.toggle("AA")
        assertEquals(listOf("AA" to false), gateway.requests)
        assertEquals(BluetoothAttemptStatus.Rejected, controller.state.value.attempt?.status)
    }
}
