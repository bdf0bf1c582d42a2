/*
 * Immutable snapshot of the background style, the optional custom wallpaper URI and whether the
 * controls are enabled.
 */
package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.ui.home.background.BackgroundStyle

data class BackgroundCardUiState(
    val backgroundStyle: BackgroundStyle,
    val customWallpaperUri: String?,
    val controlsEnabled: Boolean
)
