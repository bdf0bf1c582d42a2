package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.entities.InstalledTheme
import com.obnelia.launcher.data.entities.OverlayPlatformSource
import com.obnelia.launcher.data.entities.Platform
import kotlin.coroutines.Continuation

/**
 * Pair the installed themes with the platforms that can take an overlay.
 * The overlay-source list is not read; its emissions only trigger a
 * recomputation.
 */
internal class OverlayCapableCombiner(private val model: ThemeHubViewModel) : Function4<Any?, Any?, Any?, Any?, Any?> {
    /**
     * Bridge entry for the erased combine signature. The argument order must match the combined
     * flows.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        return invoke(p1 as List<InstalledTheme>, p2 as List<OverlayPlatformSource>, p3 as List<Platform>, p4 as Continuation<Pair<List<InstalledTheme>, List<Platform>>>)
    }

    fun invoke(
        installed: List<InstalledTheme>,
        overlaySources: List<OverlayPlatformSource>,
        platforms: List<Platform>,
        continuation: Continuation<Pair<List<InstalledTheme>, List<Platform>>>,
    ): Any? {
        // The continuation is unused and nothing suspends. Only platforms that pass overlayCapable
        // are paired with the installed themes.
        return installed to with(model) { platforms.overlayCapable() }
    }
}
