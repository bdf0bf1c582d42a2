/*
 * Wraps a ScrapingActions receiver as a String callback forwarding each platform value to
 * onSetPlatformOverride.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.ScrapingActions

class OnSetPlatformOverride(
    private val receiver: ScrapingActions,
) : (String) -> Unit {
    override fun invoke(platform: String) {
        receiver.onSetPlatformOverride(platform)
    }
}
