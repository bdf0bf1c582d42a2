/*
 * Acts as a (Boolean) -> Unit callback that passes the locked flag straight to
 * setScreenOrientationLocked without changing it.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class ScreenOrientationLockedChanged(
    private val viewModel: SettingsViewModel
) : (Boolean) -> Unit {
    override fun invoke(locked: Boolean) {
        viewModel.setScreenOrientationLocked(locked)
    }
}
