/*
 * Serves as a DisposableEffect result that detaches a lifecycle observer when the effect leaves
 * composition.
 */
package com.obnelia.launcher.ui.home.panemedia

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    /**
     * Removes the observer from the same owner's lifecycle it was built with.
     */
    override fun dispose() = lifecycleOwner.lifecycle.removeObserver(observer)
}
