package com.obnelia.launcher.ui.home.browse

/** One advance of the pane glide. */
data class FollowStep(
    /** Pixels crossed this frame. */
    val deltaPx: Float,
    /** Velocity in pixels per second. */
    val velocityPxPerSec: Float,
    /** The soft speed cap bit this frame. */
    val speedCapped: Boolean = false,
    /** The long-frame bit this frame. */
    val longFrame: Boolean = false,
)
