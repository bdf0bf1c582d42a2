/*
 * Passes the stored token and false to the ownership callback whenever its DisposableEffect is
 * disposed or restarts.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.DisposableEffectResult

class PaneVideoOwnerDisposable(
    private val onPaneOwnsGameMediaVideoChanged: (Any, Boolean) -> Unit,
    private val paneVideoOwnerToken: Any,
) : DisposableEffectResult {
    override fun dispose() {
        onPaneOwnsGameMediaVideoChanged(paneVideoOwnerToken, false)
    }
}
