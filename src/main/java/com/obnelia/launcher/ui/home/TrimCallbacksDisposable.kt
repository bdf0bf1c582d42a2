/*
 * Unregisters the given component callbacks from the stored context when the Compose disposable
 * effect holding this result is disposed.
 */
package com.obnelia.launcher.ui.home

import android.content.ComponentCallbacks
import android.content.Context
import androidx.compose.runtime.DisposableEffectResult

class TrimCallbacksDisposable(
    private val trimContext: Context,
    private val trimCallbacks: ComponentCallbacks,
) : DisposableEffectResult {
    override fun dispose() {
        trimContext.unregisterComponentCallbacks(trimCallbacks)
    }
}
