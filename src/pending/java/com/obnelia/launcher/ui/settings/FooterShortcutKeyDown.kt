package com.obnelia.launcher.ui.settings

import com.obnelia.launcher.ui.home.settings.SettingsFooterShortcutHost

/**
 * Exposes host.handleKeyDown as an Int-to-Boolean function bound to host.
 */
internal class FooterShortcutKeyDown(
    private val host: SettingsFooterShortcutHost,
) : Function1<Int, Boolean> {
    override fun invoke(p1: Int): Boolean = host.handleKeyDown(p1)
}
