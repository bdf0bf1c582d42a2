/*
 * A Compose effect result whose dispose marks the mirror widget inactive and reports a
 * zero-by-zero viewport to the manager.
 */
package com.obnelia.launcher.ui.secondary.widgets

import androidx.compose.runtime.DisposableEffectResult
import com.obnelia.launcher.managers.MainScreenMirrorManager

private class MainScreenMirrorDisposable(
    private val mirrorManager: MainScreenMirrorManager
) : DisposableEffectResult {
    override fun dispose() {
        mirrorManager.setMirrorWidgetActive(false)
        mirrorManager.updateWidgetViewportSize(0, 0)
    }
}
