package com.obnelia.launcher.ui.home.settings.sections

import android.net.Uri
import com.obnelia.launcher.ui.home.background.PlatformBackgroundFallback

/**
 * Groups the platform-background settings and their callbacks: the carousel fallback, the global
 * platform background, and the toggle that applies the global background to every platform.
 */
internal data class PlatformBackgroundOptions(
    val fallback: PlatformBackgroundFallback,
    val onFallbackChanged: (PlatformBackgroundFallback) -> Unit,
    val globalPlatformBackgroundUri: String?,
    val useGlobalBackgroundForAll: Boolean,
    val onGlobalBackgroundSelected: (Uri) -> Unit,
    val onGlobalBackgroundCleared: () -> Unit,
    val onUseGlobalBackgroundForAllChanged: (Boolean) -> Unit,
)
