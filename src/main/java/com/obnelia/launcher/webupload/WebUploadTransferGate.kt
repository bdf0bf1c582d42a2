/*
 * Runs a transfer only while holding a lease from the limiter for the remote key, calling
 * onRejected when none is granted, and wraps the work in onStart/onEnd hooks.
 */
package com.obnelia.launcher.webupload

internal class WebUploadTransferGate(
    private val limiter: WebUploadRequestLimiter,
    private val onStart: () -> Unit,
    private val onEnd: () -> Unit,
) {
    suspend fun run(remoteKey: String, onRejected: suspend () -> Unit, block: suspend () -> Unit) {
        val lease = limiter.tryAcquire(remoteKey)
        if (lease == null) {
            onRejected()
            return
        }
        try {
            // onStart runs inside the try, so onEnd and the lease release still happen if it
            // throws.
            onStart()
            block()
        } finally {
            // The nested finally closes the lease even when onEnd throws.
            try {
                onEnd()
            } finally {
                lease.close()
            }
        }
    }
}
