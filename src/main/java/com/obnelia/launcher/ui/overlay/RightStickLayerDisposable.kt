/*
 * Ties a right-stick scroll layer's lifetime to a Compose effect: disposing the effect closes the
 * layer, and a null layer makes disposal do nothing.
 */
package com.obnelia.launcher.ui.overlay

import androidx.compose.runtime.DisposableEffectResult
import com.obnelia.launcher.ui.modifiers.RightStickScrollLayer

class RightStickLayerDisposable(
    private val layer: RightStickScrollLayer?,
) : DisposableEffectResult {
    override fun dispose() {
        layer?.close()
    }
}
