/*
 * Lets a Boolean setting toggle be passed around as a function, with the flag going straight to
 * SettingsActions.onPlatformBrowserGridAnimateAllBackgroundsChanged.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.SettingsActions
import kotlin.jvm.internal.FunctionReferenceImpl

private class OnPlatformBrowserGridAnimateAllBackgroundsChangedReference(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    SettingsActions::class.java,
    "onPlatformBrowserGridAnimateAllBackgroundsChanged",
    "onPlatformBrowserGridAnimateAllBackgroundsChanged(Z)V",
    0
), (Boolean) -> Any? {
    /**
     * Both true and false are forwarded unchanged, and no filtering happens here.
     */
    override fun invoke(p1: Boolean) {
        (receiver as SettingsActions).onPlatformBrowserGridAnimateAllBackgroundsChanged(p1)
    }
}
