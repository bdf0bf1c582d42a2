package com.obnelia.launcher.ui.home.strategies

import com.obnelia.launcher.ui.home.browse.BrowseTickScheduler

/** Per-slot intent callbacks for one LOGO_WHEEL slot. */
class LogoWheelActions(
    /** The slot at lens position [index] was crossed. */
    val onCrossing: (index: Int) -> Unit,
    /** The user tapped the slot at lens position [index]. */
    val onTap: (index: Int) -> Unit,
    /** The user tapped the focused slot. */
    val onActivate: () -> Unit,
    /** Long-pressed the focused slot. */
    val onLongPress: () -> Unit,
    val onEdgeReached: () -> Unit = {},
    val playTick: (scheduler: BrowseTickScheduler, settleDistancePx: Long) -> Unit = { _, _ -> },
    val onTouchTravellingChanged: (Boolean) -> Unit = {},
)
