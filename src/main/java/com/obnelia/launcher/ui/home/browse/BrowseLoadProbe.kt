package com.obnelia.launcher.ui.home.browse

import android.os.SystemClock
import android.util.Log

/**
 * Probe for browse list growth and page loads. Records go to the [BrowseProbeRing] ledger only
 * while [BrowseProbe] is enabled, and are also logged when verbose logging is on.
 */
object BrowseLoadProbe {
    /**
     * Records the committed size after a mutation of the visible list.
     *
     * @param view "grid" | "carousel"
     * @param size committed list size after the mutation
     * @param totalCount total count after the mutation
     * @param grew previous size was smaller
     */
    fun onListSize(
        view: String,
        size: Int,
        totalCount: Int,
        grew: Boolean,
    ) {
        // Checked first, so a disabled probe reads no clock and builds no record.
        if (!BrowseProbe.enabled) return
        // The record uses generic slots: a holds the view name, b the size, c the total, and d
        // carries grew as 1 or 0.
        BrowseProbeRing.record(
            event = BrowseProbeEvent.ListSize,
            atMs = SystemClock.uptimeMillis(),
            tag = view,
            b = size.toLong(),
            c = totalCount.toLong(),
            d = if (grew) 1L else 0L,
        )
        // Verbose logging only applies inside an enabled probe. The log reads the clock again, so
        // its time may differ from the recorded upMs.
        if (BrowseProbe.verboseLogging) {
            Log.d(
                TAG,
                "list-size view=$view size=$size total=$totalCount grew=$grew up=${SystemClock.uptimeMillis()}",
            )
        }
    }

    /**
     * Records one loaded page.
     *
     * @param offset the offset of this request
     * @param received rows received this page
     * @param durationMs load duration
     */
    fun onPageLoad(
        offset: Int,
        received: Int,
        durationMs: Long,
    ) {
        if (!BrowseProbe.enabled) return
        // The fixed "load" tag fills slot a. Offset, rows received and duration go in b, c and d.
        BrowseProbeRing.record(
            event = BrowseProbeEvent.PageLoad,
            atMs = SystemClock.uptimeMillis(),
            tag = "load",
            b = offset.toLong(),
            c = received.toLong(),
            d = durationMs,
        )
        if (BrowseProbe.verboseLogging) {
            Log.d(
                TAG,
                "page-load offset=$offset received=$received durationMs=$durationMs " +
                    "up=${SystemClock.uptimeMillis()}",
            )
        }
    }

    private const val TAG = "BROWSE_PROBE"
}
