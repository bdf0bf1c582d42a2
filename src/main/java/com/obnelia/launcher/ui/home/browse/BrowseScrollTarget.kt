package com.obnelia.launcher.ui.home.browse

/**
 * A settle target: the [arrival] to converge on, with [seq] incremented on every command and
 * [intentSeq] incremented on every user intent.
 */
data class BrowseScrollTarget(
    val arrival: Arrival,
    val seq: Int,
    val intentSeq: Int = 0,
) {
    /** A new command to [newArrival]; bumps [seq] even when the arrival is unchanged. */
    fun commanding(newArrival: Arrival): BrowseScrollTarget = copy(arrival = newArrival, seq = seq + 1)

    /** Records a user intent by bumping [intentSeq]. */
    fun withUserIntent(): BrowseScrollTarget = copy(intentSeq = intentSeq + 1)
}
