/*
 * Bundles a wall widget's view context and settings, which default to the platform browser and
 * default settings.
 */
package com.obnelia.launcher.ui.secondary

import com.obnelia.launcher.ui.home.WallViewContext
import com.obnelia.launcher.ui.home.WallViewSettings

data class WallWidgetState(
    val context: WallViewContext = WallViewContext.PlatformBrowser,
    val settings: WallViewSettings = WallViewSettings(),
)
