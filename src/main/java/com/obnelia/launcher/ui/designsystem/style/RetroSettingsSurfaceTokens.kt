/*
 * Compile-time alpha constants for Retro settings surfaces; the scrollbar thumb at 0.72 is more
 * opaque than its 0.42 track.
 */
package com.obnelia.launcher.ui.designsystem.style

/** Alpha values for Retro settings surfaces. */
object RetroSettingsSurfaceTokens {
    const val PanelAlpha = 0.32f
    const val ContentPaneAlpha = 0.5f
    const val NavOrFieldAlpha = 0.36f
    const val TabBarAlpha = 0.92f
    const val ScrollbarTrackAlpha = 0.42f
    const val ScrollbarThumbAlpha = 0.72f
}
