package com.obnelia.launcher.ui.home.strategies

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** Removes [observer] from [lifecycleOwner]'s lifecycle when the effect is disposed. */
internal class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {

    override fun dispose() {
        // The owner and observer must be the same instances that were added, or the observer stays
        // registered.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
