package com.obnelia.launcher.ui.overlay

import androidx.compose.ui.graphics.TransformOrigin

/** Edge an overlay slides in from; the same edges as the slide-in panels use. */
typealias SlideEdge = com.obnelia.launcher.ui.components.SlideEdge

/**
 * How an overlay shell enters and leaves: not at all, scaling from the centre or from a given
 * origin, or sliding in from a screen edge.
 */
sealed class OverlayAnimation {
    abstract val enterDurationMs: Int
    abstract val exitDurationMs: Int

    data object None : OverlayAnimation() {
        override val enterDurationMs: Int = 0
        override val exitDurationMs: Int = 0
    }

    data class CenterScale(
        override val enterDurationMs: Int = DEFAULT_ENTER_MS,
        override val exitDurationMs: Int = DEFAULT_EXIT_MS,
    ) : OverlayAnimation()

    data class ScaleFromOrigin(
        val transformOrigin: TransformOrigin,
        val enterAnimationMs: Int = DEFAULT_ENTER_MS,
        val exitAnimationMs: Int = DEFAULT_EXIT_MS,
    ) : OverlayAnimation() {
        val origin: TransformOrigin get() = transformOrigin
        override val enterDurationMs: Int get() = enterAnimationMs
        override val exitDurationMs: Int get() = exitAnimationMs
    }

    data class SlideFromEdge(
        val edge: SlideEdge,
        override val enterDurationMs: Int = DEFAULT_ENTER_MS,
        override val exitDurationMs: Int = DEFAULT_EXIT_MS,
    ) : OverlayAnimation()

    companion object {
        const val DEFAULT_ENTER_MS = 220
        const val DEFAULT_EXIT_MS = 180
    }
}
