/*
 * Zero-argument callback that calls the ScrapingActions receiver's onStopScraping once per
 * invocation.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.ScrapingActions

class OnStopScraping(
    private val receiver: ScrapingActions,
) : () -> Unit {
    override fun invoke() {
        receiver.onStopScraping()
    }
}
