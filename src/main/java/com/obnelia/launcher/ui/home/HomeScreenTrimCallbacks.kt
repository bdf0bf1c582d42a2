package com.obnelia.launcher.ui.home

import android.content.ComponentCallbacks2
import android.content.res.Configuration

/**
 * [android.content.ComponentCallbacks2] listener that flushes the overlay
 * painter cache under memory pressure: on `onLowMemory`, and on
 * `onTrimMemory` once the level reaches TRIM_MEMORY_BACKGROUND (40) or higher.
 */
class HomeScreenTrimCallbacks(
    private val overlayCache: OverlayPainterCache,
) : ComponentCallbacks2 {
    override fun onConfigurationChanged(newConfig: Configuration) = Unit
    override fun onLowMemory() {
        overlayCache.clear()
    }
    override fun onTrimMemory(level: Int) {
        // Trim levels rise with pressure, so >= also covers MODERATE and COMPLETE; running-state
        // and UI_HIDDEN levels leave the cache intact.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            overlayCache.clear()
        }
    }
}
