/*
 * Sorts scroll target sources into user-driven or not, and decides whether each source arrives
 * with a glide or an instant cut.
 */
package com.obnelia.launcher.ui.home.browse

internal fun TargetSource.isUserDriven(): Boolean = when (this) {
    TargetSource.Step, TargetSource.Touch, TargetSource.Jump -> true
    TargetSource.External, TargetSource.ScreenEntry, TargetSource.PlatformSwitch -> false
}

internal fun resolveArrival(source: TargetSource, userMotionLive: Boolean): Arrival = when (source) {
    TargetSource.Step, TargetSource.Touch -> Arrival.Glide
    TargetSource.Jump -> Arrival.Glide
    // External targets glide while user motion is live and cut instantly otherwise.
    TargetSource.External -> if (userMotionLive) Arrival.Glide else Arrival.Instant
    // Screen entry and platform switch cut instantly whatever the user motion state.
    TargetSource.ScreenEntry, TargetSource.PlatformSwitch -> Arrival.Instant
}
