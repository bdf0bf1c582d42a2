/*
 * Supplies alpha and scale for platform cards during slide transitions, read from animated enter
 * or exit State values or computed from one progress fraction.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.State

class PlatformBrowserTransitionAnimations(
    val enterAlpha: State<Float>,
    val enterScale: State<Float>,
    val exitAlpha: State<Float>,
    val exitScale: State<Float>,
) {
    fun alpha(isEntering: Boolean): Float = if (isEntering) enterAlpha.value else exitAlpha.value

    fun scale(isEntering: Boolean): Float = if (isEntering) enterScale.value else exitScale.value
}

fun platformSlideTransitionProgress(
    isEntering: Boolean,
    isExiting: Boolean,
    enterProgress: Float,
    exitProgress: Float,
): Float = when {
    // Entering wins if both flags are set; with neither, progress is 0, giving alpha 1 and scale
    // 1.
    isEntering -> enterProgress
    isExiting -> exitProgress
    else -> 0f
}

fun platformSlideTransitionAlpha(progress: Float): Float = (1f - progress)

/**
 * Progress 0.5 with scaleAmount 0.2 gives scale 1.1.
 */
fun platformSlideTransitionScale(progress: Float, scaleAmount: Float): Float = (1f + (progress * scaleAmount))
