/*
 * Gives a Compose disposable effect a result that detaches a lifecycle observer from its owner
 * once the effect is disposed.
 */
package com.obnelia.launcher.ui.secondary

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Keeps the owner and observer together so that dispose() can later remove that exact observer.
 */
private class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
