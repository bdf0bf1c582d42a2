package com.obnelia.launcher.ui.designsystem.style

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import dev.chrisbanes.haze.HazeEffectScope
import dev.chrisbanes.haze.HazeInputScale
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.hazeEffect

/**
 * Haze effect for chrome surfaces whose input scale follows [GlassBlurQuality]; a scale of
 * 1.0 or more means no downscaling.
 */
@Composable
fun Modifier.chromeHazeEffect(
    state: HazeState,
    style: HazeStyle,
): Modifier {
    // Reading the snapshot state here recomposes the caller whenever the bench override changes
    // it.
    val inputScale = GlassBlurQuality.inputScale
    // Keyed on the scale, so the effect block is reused across recompositions and rebuilt only
    // when the scale changes.
    val block: HazeEffectScope.() -> Unit = remember(inputScale) {
        // For example, 0.5 gives Fixed(0.5), a half-resolution blur input, and 1.0 gives None.
        val scale = if (inputScale >= 1f) HazeInputScale.None else HazeInputScale.Fixed(inputScale)
        val effectBlock: HazeEffectScope.() -> Unit = { this.inputScale = scale }
        effectBlock
    }
    return hazeEffect(state, style, block)
}
