package com.obnelia.launcher.ui.overlay

import androidx.compose.ui.unit.Dp

/** The fixed window sizes that overlays pick from; [OverlaySizePolicy.spec] resolves each. */
enum class OverlayWindowPreset { QuickOptions, Standard, Wide, Narrow }

/** Whether the window height is forced ([Fixed]) or only an upper bound ([Cap]). */
enum class OverlayWindowHeight { Fixed, Cap }

/**
 * An overlay window as fractions of the screen, with an optional width cap
 * ([Dp.Unspecified] for none).
 */
data class OverlayWindowSpec(
    val widthFraction: Float,
    val heightFraction: Float,
    val maxWidth: Dp = Dp.Unspecified,
    val heightMode: OverlayWindowHeight = OverlayWindowHeight.Fixed,
)
