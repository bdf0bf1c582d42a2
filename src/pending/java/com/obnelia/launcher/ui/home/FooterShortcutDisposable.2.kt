/*
 * Disposal result for a DisposableEffect that calls clear with the owner on the footer shortcut
 * host, or does nothing when the host is null.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.DisposableEffectResult

import com.obnelia.launcher.ui.home.settings.SettingsFooterShortcutHost

internal class FooterShortcutDisposable(
    private val host: SettingsFooterShortcutHost?,
    private val owner: Any,
) : DisposableEffectResult {
    override fun dispose() {
        host?.clear(owner)
    }
}
