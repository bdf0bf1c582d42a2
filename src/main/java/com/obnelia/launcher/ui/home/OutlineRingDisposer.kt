package com.obnelia.launcher.ui.home

import androidx.compose.runtime.DisposableEffectResult

/**
 * Recycles the ring bitmap of [toDispose] on dispose.
 */
private class OutlineRingDisposer(
    private val toDispose: OutlineRingData?,
) : DisposableEffectResult {
    override fun dispose() {
        // Null data or a null ring bitmap leaves nothing to recycle.
        toDispose?.ringBitmap?.safeRecycle()
    }
}
