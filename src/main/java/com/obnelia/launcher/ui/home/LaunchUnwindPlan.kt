/*
 * Holds the angle a launch unwind starts at and its delay.
 */
package com.obnelia.launcher.ui.home

data class LaunchUnwindPlan(val startAngleDeg: Float, val delayMs: Long)
