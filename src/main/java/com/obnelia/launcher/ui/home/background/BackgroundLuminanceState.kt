/*
 * Keeps the current luminance snapshot in Compose state, so each setter swaps in a whole new
 * immutable snapshot and readers are notified only when the value actually changes. The effective
 * luminance is computed from that snapshot on demand.
 */
package com.obnelia.launcher.ui.home.background

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

@Stable
internal class BackgroundLuminanceState {
    /**
     * The private setter means every write goes through the methods below.
     */
    var snapshot by mutableStateOf(BackgroundLuminanceSnapshot())
        private set

    fun setBaseImageLuminance(luminance: Float) {
        snapshot = snapshot.withBaseImageLuminance(luminance)
    }

    fun setOverlayImageLuminance(luminance: Float) {
        snapshot = snapshot.withOverlayImageLuminance(luminance)
    }

    fun resetForVisibleLayers(hasBaseImage: Boolean, hasOverlayImage: Boolean) {
        snapshot = snapshot.resetForVisibleLayers(hasBaseImage, hasOverlayImage)
    }

    fun effectiveLuminance(hasOverlayImage: Boolean): Float =
        effectiveBackgroundLuminance(snapshot, hasOverlayImage)
}
