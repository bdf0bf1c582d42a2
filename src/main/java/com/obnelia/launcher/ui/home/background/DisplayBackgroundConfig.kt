package com.obnelia.launcher.ui.home.background

import androidx.compose.runtime.Immutable

/** Ambient background configuration for the selected render target. */
@Immutable
internal data class DisplayBackgroundConfig(
    val style: BackgroundStyle,
    val customWallpaperUri: String?,
)
