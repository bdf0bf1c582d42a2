/*
 * Binds SettingsActions.onPlatformSlidesForegroundChanged as a one-argument function of
 * PlatformCardForeground over a fixed receiver.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.SettingsActions
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The descriptor names PlatformCardForeground rather than a type of its own, matching the
 * parameter type of invoke below.
 */
private class OnPlatformSlidesForegroundChangedReference(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    SettingsActions::class.java,
    "onPlatformSlidesForegroundChanged",
    "onPlatformSlidesForegroundChanged(Lcom/obnelia/launcher/ui/home/PlatformCardForeground;)V",
    0
), (PlatformCardForeground) -> Any? {
    override fun invoke(p1: PlatformCardForeground) {
        (receiver as SettingsActions).onPlatformSlidesForegroundChanged(p1)
    }
}
