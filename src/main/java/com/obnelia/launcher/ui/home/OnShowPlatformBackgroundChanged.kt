/*
 * Wraps a SettingsActions receiver as a Boolean callback that forwards each enabled flag to
 * onShowPlatformBackgroundChanged.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.SettingsActions

class OnShowPlatformBackgroundChanged(
    private val receiver: SettingsActions,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        receiver.onShowPlatformBackgroundChanged(enabled)
    }
}
