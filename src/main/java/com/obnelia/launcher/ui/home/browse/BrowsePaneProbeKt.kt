@file:JvmName("BrowsePaneProbeKt")

package com.obnelia.launcher.ui.home.browse

/**
 * Wait between request and paint in ms, or -1 when no request stamp was taken
 * ([requestedAtMs] is 0 while probing is off) or the paint time precedes the request.
 */
internal fun paneDeliveryWaitMs(requestedAtMs: Long, paintedAtMs: Long): Long =
    if (requestedAtMs > 0L && paintedAtMs >= requestedAtMs) paintedAtMs - requestedAtMs else -1L

/**
 * For example, requested 1_000 and painted 1_250 logs waitMs=250. The uri goes through probeField;
 * the other fields are inserted as given.
 */
internal fun paneDisplayLine(
    view: String,
    layer: String,
    uri: String?,
    source: String,
    widthPx: Int,
    heightPx: Int,
    bucketPx: Int,
    waitMs: Long,
): String =
    "pane_display view=$view layer=$layer src=$source waitMs=$waitMs bucket=$bucketPx " +
        "px=${widthPx}x$heightPx uri=${probeField(uri)}"
