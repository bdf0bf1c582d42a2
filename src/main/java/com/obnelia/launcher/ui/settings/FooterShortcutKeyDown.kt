package com.obnelia.launcher.ui.settings

import com.obnelia.launcher.ui.home.settings.SettingsFooterShortcutHost
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Exposes host.handleKeyDown as an Int-to-Boolean function bound to host; the name and signature
 * strings identify that method.
 */
internal class FooterShortcutKeyDown(
    host: SettingsFooterShortcutHost,
) : FunctionReferenceImpl(
    1,
    host,
    SettingsFooterShortcutHost::class.java,
    "handleKeyDown",
    "handleKeyDown(I)Z",
    0,
), Function1<Int, Boolean> {
    override fun invoke(p1: Int): Boolean = (receiver as SettingsFooterShortcutHost).handleKeyDown(p1)
}
