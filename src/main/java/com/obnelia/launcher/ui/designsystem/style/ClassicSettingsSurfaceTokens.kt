/*
 * Fixed alpha levels for classic settings surfaces, ranging from 0.10 for the scrollbar track to
 * 0.92 for the tab bar.
 */
package com.obnelia.launcher.ui.designsystem.style

object ClassicSettingsSurfaceTokens {
    const val PanelAlpha = 0.24f
    const val TabBarAlpha = 0.92f
    const val ContentPaneAlpha = 0.62f
    const val NavItemAlpha = 0.55f
    const val DisabledContentAlpha = 0.4f
    const val ScrollbarTrackAlpha = 0.10f
    const val ScrollbarThumbAlpha = 0.15f
}
