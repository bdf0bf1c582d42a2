/*
 * Wraps SettingsActions.onPlatformBrowserGridAnimateActiveCardChanged as a function that takes a
 * Boolean, bound to a receiver.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.SettingsActions
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The "Z" in the descriptor is the JVM code for a primitive boolean and matches the Boolean
 * parameter of invoke.
 */
private class OnPlatformBrowserGridAnimateActiveCardChangedReference(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    SettingsActions::class.java,
    "onPlatformBrowserGridAnimateActiveCardChanged",
    "onPlatformBrowserGridAnimateActiveCardChanged(Z)V",
    0
), (Boolean) -> Any? {
    override fun invoke(p1: Boolean) {
        (receiver as SettingsActions).onPlatformBrowserGridAnimateActiveCardChanged(p1)
    }
}
