/*
 * Adapts a NavigationActions receiver to a (SettingsSection) -> Unit callback that forwards each
 * selected section to onSettingsSectionSelected.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.NavigationActions
import com.obnelia.launcher.ui.home.settings.SettingsSection

class OnSettingsSectionSelected(
    private val receiver: NavigationActions,
) : (SettingsSection) -> Unit {
    override fun invoke(section: SettingsSection) {
        receiver.onSettingsSectionSelected(section)
    }
}
