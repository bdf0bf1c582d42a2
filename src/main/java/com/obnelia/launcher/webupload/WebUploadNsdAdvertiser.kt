/*
 * Keeps at most one NsdManager registration at a time, and stores the manager and listener only
 * when the request was accepted, so that unregister() can undo it later.
 */
package com.obnelia.launcher.webupload

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Advertises the upload server over mDNS as an `_http._tcp.` service. Registration is
 * best-effort; [register] reports whether the request was accepted.
 */
@Singleton
class WebUploadNsdAdvertiser @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * Both fields are set together on a successful register() and cleared together by
     * unregister().
     */
    private var nsdManager: NsdManager? = null
    private var listener: NsdManager.RegistrationListener? = null

    fun register(port: Int): Boolean {
        // Any previous advertisement is removed first, so calling register again replaces it
        // rather than adding a second one.
        unregister()
        // Returns false if the NSD system service is unavailable.
        val manager = context.getSystemService(Context.NSD_SERVICE) as? NsdManager ?: return false
        val info = NsdServiceInfo().apply {
            serviceName = SERVICE_NAME
            serviceType = SERVICE_TYPE
            this.port = port
        }
        // The listener only logs, so a failure reported later does not change the value register
        // returned.
        val registrationListener = object : NsdManager.RegistrationListener {
            override fun onServiceRegistered(info: NsdServiceInfo) {
                Log.i(TAG, "mDNS registered as ${info.serviceName}")
            }

            override fun onRegistrationFailed(info: NsdServiceInfo, errorCode: Int) {
                Log.w(TAG, "mDNS registration failed ($errorCode)")
            }

            override fun onServiceUnregistered(info: NsdServiceInfo) = Unit

            override fun onUnregistrationFailed(info: NsdServiceInfo, errorCode: Int) = Unit
        }
        // True means only that registerService did not throw. The real outcome arrives later
        // through the listener.
        return runCatching {
            manager.registerService(info, NsdManager.PROTOCOL_DNS_SD, registrationListener)
        }.isSuccess.also { ok ->
            if (ok) {
                nsdManager = manager
                listener = registrationListener
            }
        }
    }

    /**
     * Does nothing to NsdManager when nothing was stored. The fields are cleared even when
     * unregisterService throws, so a failed unregister is not retried.
     */
    fun unregister() {
        val manager = nsdManager
        val registrationListener = listener
        if (manager != null && registrationListener != null) {
            runCatching { manager.unregisterService(registrationListener) }
                .onFailure { error -> Log.w(TAG, "mDNS unregister failed", error) }
        }
        nsdManager = null
        listener = null
    }

    companion object {
        private const val TAG = "WebUploadNsd"
        private const val SERVICE_NAME = "ObneLia"
        private const val SERVICE_TYPE = "_http._tcp."
    }
}
