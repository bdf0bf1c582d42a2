package com.obnelia.launcher.ui.home.panemedia

import androidx.compose.animation.core.Animatable

/**
 * One in-flight spatial morph: the shape it started [from] and its
 * [progress], animated from 0.
 */
private class PaneShapeMorphRun(
    val from: PaneShape,
) {
    /**
     * Starting at 0 makes the first frame equal [from], since the lerp returns it as is.
     */
    val progress = Animatable(0f)
}
