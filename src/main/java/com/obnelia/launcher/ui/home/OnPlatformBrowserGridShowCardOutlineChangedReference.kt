/*
 * Wraps SettingsActions.onPlatformBrowserGridShowCardOutlineChanged as a function of one Boolean
 * over the receiver set at construction.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.SettingsActions
import kotlin.jvm.internal.FunctionReferenceImpl

private class OnPlatformBrowserGridShowCardOutlineChangedReference(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    SettingsActions::class.java,
    "onPlatformBrowserGridShowCardOutlineChanged",
    "onPlatformBrowserGridShowCardOutlineChanged(Z)V",
    0
), (Boolean) -> Any? {
    /**
     * The receiver cast runs on every call, so a receiver of another type fails only when the
     * function is first invoked.
     */
    override fun invoke(p1: Boolean) {
        (receiver as SettingsActions).onPlatformBrowserGridShowCardOutlineChanged(p1)
    }
}
