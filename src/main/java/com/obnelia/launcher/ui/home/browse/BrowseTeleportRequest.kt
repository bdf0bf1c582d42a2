package com.obnelia.launcher.ui.home.browse

/**
 * One teleport transit: the index it starts from, the index it heads to, and the index it lands at.
 */
data class BrowseTeleportRequest(
    val fromIndex: Int,
    val toIndex: Int,
    val landAtIndex: Int,
)
