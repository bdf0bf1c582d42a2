package com.obnelia.launcher.ui.home

import androidx.compose.runtime.DisposableEffectResult

class ScrapeDialogHostDisposable(
    private val scrapeDialogHost: ((ScrapeDialogHost?) -> Unit)?
) : DisposableEffectResult {
    /**
     * Clears the registered host by passing null. A null callback makes this a no-op.
     */
    override fun dispose() {
        scrapeDialogHost?.invoke(null)
    }
}
