/*
 * On effect disposal, calls onCancelCollectionExit only while the shared pending flag still reads
 * true; a false flag cancels nothing.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class PendingCollectionExitDisposable(
    private val actions: HomeActions,
    private val pendingCollectionExit: MutableState<Boolean>,
) : DisposableEffectResult {
    override fun dispose() {
        if (pendingCollectionExit.value) {
            actions.onCancelCollectionExit()
        }
    }
}
