package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.entities.InstalledTheme
import com.obnelia.launcher.data.entities.OverlayPlatformSource
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.entities.UserOverlay

/** Platforms, overlay sources, installed themes and library entries grouped together. */
data class OverlayCardsUpstream(
    val platforms: List<Platform>,
    val sources: List<OverlayPlatformSource>,
    val installed: List<InstalledTheme>,
    val libraryEntries: List<UserOverlay>,
)
