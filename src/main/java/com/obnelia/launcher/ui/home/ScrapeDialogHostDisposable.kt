/*
 * Disposal result that resets the scrape dialog host by calling it with null. When no host was
 * given, disposal does nothing.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.DisposableEffectResult
import com.obnelia.launcher.ui.home.scraping.ScrapeDialogRequest

class ScrapeDialogHostDisposable(
    private val scrapeDialogHost: ((ScrapeDialogRequest?) -> Unit)?
) : DisposableEffectResult {
    override fun dispose() {
        scrapeDialogHost?.invoke(null)
    }
}
