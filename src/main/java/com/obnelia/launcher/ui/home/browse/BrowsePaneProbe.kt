package com.obnelia.launcher.ui.home.browse

import android.os.SystemClock
import android.util.Log

/**
 * Debug probe for pane centerpiece delivery; logs only while [BrowseProbe] is enabled.
 */
object BrowsePaneProbe {

    /**
     * Passed as the layer argument; the value appears verbatim in the log line.
     */
    const val LAYER_SCREENSHOT = "screenshot"

    const val LAYER_POSTER = "poster"

    /**
     * Stamp the moment a layer request was issued. 0L when probing is off.
     */
    fun requestedAtMs(): Long = if (BrowseProbe.enabled) SystemClock.uptimeMillis() else 0L

    /**
     * The centerpiece reached the screen: logs its size, bucket and the wait since
     * [requestedAtMs].
     */
    fun onCenterpieceDisplayed(
        view: String,
        layer: String,
        uri: String?,
        source: String,
        widthPx: Int,
        heightPx: Int,
        bucketPx: Int,
        requestedAtMs: Long,
    ) {
        // When probing is off, this returns before the clock is read or a log line is built.
        if (!BrowseProbe.enabled) return
        // The paint time is read here. A zero request stamp logs waitMs=-1.
        Log.d(
            "BROWSE_PROBE",
            paneDisplayLine(
                view, layer, uri, source, widthPx, heightPx, bucketPx,
                paneDeliveryWaitMs(requestedAtMs, SystemClock.uptimeMillis()),
            ),
        )
    }
}
