/*
 * Callback with no arguments that passes its stored section to onSelect on each call.
 */
package com.obnelia.launcher.ui.home.settings

internal class NavRailSelectAction(
    private val onSelect: (SettingsSection) -> Unit,
    private val section: SettingsSection,
) : () -> Unit {
    override fun invoke() {
        onSelect(section)
    }
}
