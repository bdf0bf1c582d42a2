/*
 * Removes the given lifecycle observer from the owner's lifecycle when the Compose effect that
 * returned this result is disposed.
 */
package com.obnelia.launcher.ui.home.slidelayout.editor

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ReleaseHeldKeysObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
