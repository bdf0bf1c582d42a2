/*
 * Adapts SettingsActions.onPlatformCardForegroundChanged so that a PlatformCardForeground can be
 * passed as a plain function argument on a bound receiver.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.SettingsActions
import kotlin.jvm.internal.FunctionReferenceImpl

private class OnPlatformCardForegroundChangedReference(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    SettingsActions::class.java,
    "onPlatformCardForegroundChanged",
    "onPlatformCardForegroundChanged(Lcom/obnelia/launcher/ui/home/PlatformCardForeground;)V",
    0
), (PlatformCardForeground) -> Any? {
    /**
     * The chosen foreground is forwarded unchanged, and the target's Unit result is returned as
     * the Any? of the function type.
     */
    override fun invoke(p1: PlatformCardForeground) {
        (receiver as SettingsActions).onPlatformCardForegroundChanged(p1)
    }
}
