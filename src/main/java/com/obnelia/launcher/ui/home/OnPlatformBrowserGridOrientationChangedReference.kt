/*
 * Binds SettingsActions.onPlatformBrowserGridOrientationChanged so that a PlatformGridOrientation
 * value can be delivered as a plain function call.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.SettingsActions
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1 and the single object entry in the descriptor describe the one PlatformGridOrientation
 * parameter that invoke accepts.
 */
private class OnPlatformBrowserGridOrientationChangedReference(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    SettingsActions::class.java,
    "onPlatformBrowserGridOrientationChanged",
    "onPlatformBrowserGridOrientationChanged(Lcom/obnelia/launcher/ui/home/PlatformGridOrientation;)V",
    0
), (PlatformGridOrientation) -> Any? {
    override fun invoke(p1: PlatformGridOrientation) {
        (receiver as SettingsActions).onPlatformBrowserGridOrientationChanged(p1)
    }
}
