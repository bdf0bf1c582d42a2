/*
 * On dispose, clears the footer shortcut for this owner only, and does nothing when the owner is
 * null or the host is absent.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.DisposableEffectResult

import com.obnelia.launcher.ui.home.settings.SettingsFooterShortcutHost

private class FooterShortcutDisposable(
    private val footerShortcutHost: SettingsFooterShortcutHost?,
    private val footerShortcutOwner: Any?
) : DisposableEffectResult {
    override fun dispose() {
        if (footerShortcutOwner != null) footerShortcutHost?.clear(footerShortcutOwner)
    }
}
