/*
 * Turns SettingsActions.onPlatformBrowserViewModeChanged into a one-argument function of
 * PlatformBrowserViewMode bound to a receiver.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.SettingsActions
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The owner class, name and descriptor identify the target for reflection, while invoke below
 * calls the method directly.
 */
private class OnPlatformBrowserViewModeChangedReference(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    SettingsActions::class.java,
    "onPlatformBrowserViewModeChanged",
    "onPlatformBrowserViewModeChanged(Lcom/obnelia/launcher/ui/home/PlatformBrowserViewMode;)V",
    0
), (PlatformBrowserViewMode) -> Any? {
    override fun invoke(p1: PlatformBrowserViewMode) {
        (receiver as SettingsActions).onPlatformBrowserViewModeChanged(p1)
    }
}
