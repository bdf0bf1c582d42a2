/*
 * Decides whether the device's active network can host the upload server and then watches that
 * network for changes. resolve() accepts only a non-VPN Wi-Fi or Ethernet network that has a
 * site-local IPv4 address, and returns it as an Identity. start() takes such an Identity,
 * registers a default-network callback under a new generation number and returns that number. Each
 * callback calls onInvalidated only while it is still the current registration. stop() clears the
 * registration, unregisters the callback and can be limited to one generation so that an older
 * caller cannot cancel a newer watch.
 */
package com.obnelia.launcher.webupload

import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import java.util.concurrent.atomic.AtomicLong

/**
 * If callbackRegistry and linkAddresses are not passed, callbacks go through ConnectivityManager
 * and addresses are read from LinkProperties.
 */
class WebUploadNetworkGuard internal constructor(
    private val connectivityManager: ConnectivityManager,
    private val callbackRegistry: CallbackRegistry = AndroidCallbackRegistry(connectivityManager),
    private val linkAddresses: (LinkProperties) -> List<String> = LinkProperties::addresses,
) {
    data class Identity(
        val network: Network,
        val ipAddress: String,
    )

    internal interface CallbackRegistry {
        fun register(callback: ConnectivityManager.NetworkCallback)
        fun unregister(callback: ConnectivityManager.NetworkCallback)
    }

    private data class Registration(
        val callback: ConnectivityManager.NetworkCallback,
        val generation: Long,
    )

    private val nextGeneration = AtomicLong(0)

    @Volatile
    private var registration: Registration? = null

    /**
     * Returns null if there is no active network, no capabilities, an unsupported transport, no
     * link properties or no site-local IPv4 address.
     */
    fun resolve(): Identity? {
        val network = connectivityManager.activeNetwork ?: return null
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return null
        if (!isSupportedLocalTransport(capabilities)) return null

        val ipAddress = connectivityManager.getLinkProperties(network)
            ?.let(linkAddresses)
            ?.let(::pickDisplayAddress)
            ?: return null

        return Identity(network = network, ipAddress = ipAddress)
    }

    fun start(
        identity: Identity,
        onInvalidated: (Long) -> Unit,
    ): Long {
        stop()
        // Generations start at 1 and each start() takes the next one, so the number passed to
        // onInvalidated names the watch that fired.
        val generation = nextGeneration.incrementAndGet()

        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // The callback follows the default network, so another network becoming available
                // means the default has moved away from the approved one.
                if (isCurrent(this) && network != identity.network) {
                    onInvalidated(generation)
                }
            }

            override fun onLost(network: Network) {
                if (isCurrent(this) && network == identity.network) {
                    onInvalidated(generation)
                }
            }

            override fun onCapabilitiesChanged(
                network: Network,
                capabilities: NetworkCapabilities,
            ) {
                if (
                    isCurrent(this) &&
                    network == identity.network &&
                    !isSupportedLocalTransport(capabilities)
                ) {
                    onInvalidated(generation)
                }
            }

            override fun onLinkPropertiesChanged(
                network: Network,
                linkProperties: LinkProperties,
            ) {
                if (
                    isCurrent(this) &&
                    network == identity.network &&
                    hasNetworkIdentityChanged(identity.ipAddress, linkAddresses(linkProperties))
                ) {
                    onInvalidated(generation)
                }
            }
        }

        // The registration is published before register() so that callbacks delivered during
        // registration already count as current.
        this.registration = Registration(callback = callback, generation = generation)
        callbackRegistry.register(callback)
        return generation
    }

    /**
     * With no expectedGeneration it always clears and returns true. With one, it acts only on a
     * match: stop(1) while generation 2 is registered returns false and leaves it in place.
     * Unregistering runs outside the lock, and its failures are ignored.
     */
    fun stop(expectedGeneration: Long? = null): Boolean {
        val registration: Registration?
        synchronized(this) {
            registration = this.registration
            if (expectedGeneration != null && registration?.generation != expectedGeneration) {
                return false
            }
            this.registration = null
        }
        registration?.let { runCatching { callbackRegistry.unregister(it.callback) } }
        return true
    }

    fun isCurrentGeneration(generation: Long): Boolean = registration?.generation == generation

    private fun isCurrent(callback: ConnectivityManager.NetworkCallback): Boolean =
        registration?.callback === callback

    private class AndroidCallbackRegistry(
        private val connectivityManager: ConnectivityManager,
    ) : CallbackRegistry {
        override fun register(callback: ConnectivityManager.NetworkCallback) {
            connectivityManager.registerDefaultNetworkCallback(callback)
        }

        override fun unregister(callback: ConnectivityManager.NetworkCallback) {
            connectivityManager.unregisterNetworkCallback(callback)
        }
    }

    companion object {
        private fun isSupportedLocalTransport(capabilities: NetworkCapabilities): Boolean =
            isSupportedLocalTransport(
                hasWifi = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI),
                hasEthernet = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET),
                hasVpn = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN),
            )

        internal fun isSupportedLocalTransport(
            hasWifi: Boolean,
            hasEthernet: Boolean,
            hasVpn: Boolean,
        ): Boolean = !hasVpn && (hasWifi || hasEthernet)

        internal fun hasNetworkIdentityChanged(
            approvedIp: String,
            currentAddresses: List<String>,
        ): Boolean = pickDisplayAddress(currentAddresses) != approvedIp

        private fun isSiteLocalIpv4(address: String): Boolean {
            // A colon marks an IPv6 literal. mapNotNull drops non-numeric parts, so "10.a.0.1"
            // keeps three parts and fails the count check.
            if (':' in address) return false
            val parts = address.split('.').mapNotNull { it.toIntOrNull() }
            if (parts.size != IPV4_PART_COUNT) return false
            return when {
                parts[0] == PRIVATE_CLASS_A -> true
                parts[0] == PRIVATE_CLASS_C_FIRST && parts[1] == PRIVATE_CLASS_C_SECOND -> true
                parts[0] == PRIVATE_CLASS_B_FIRST && parts[1] in PRIVATE_CLASS_B_RANGE -> true
                else -> false
            }
        }

        /**
         * Takes the first match in the order the addresses are given, or null if none match.
         */
        internal fun pickDisplayAddress(addresses: List<String>): String? =
            addresses.firstOrNull(::isSiteLocalIpv4)

        private const val IPV4_PART_COUNT = 4
        private const val PRIVATE_CLASS_A = 10
        private const val PRIVATE_CLASS_B_FIRST = 172
        private const val PRIVATE_CLASS_C_FIRST = 192
        private const val PRIVATE_CLASS_C_SECOND = 168
        private val PRIVATE_CLASS_B_RANGE = 16..31
    }
}

private fun LinkProperties.addresses(): List<String> =
    linkAddresses.mapNotNull { it.address.hostAddress }
