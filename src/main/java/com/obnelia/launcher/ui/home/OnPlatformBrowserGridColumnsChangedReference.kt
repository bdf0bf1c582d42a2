/*
 * Exposes SettingsActions.onPlatformBrowserGridColumnsChanged as a function that takes an Int,
 * bound to one receiver.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.SettingsActions
import kotlin.jvm.internal.FunctionReferenceImpl

private class OnPlatformBrowserGridColumnsChangedReference(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    SettingsActions::class.java,
    "onPlatformBrowserGridColumnsChanged",
    "onPlatformBrowserGridColumnsChanged(I)V",
    0
), (Int) -> Any? {
    /**
     * The column count passes through as given with no range check here, so any Int, including
     * zero or a negative value, reaches the target.
     */
    override fun invoke(p1: Int) {
        (receiver as SettingsActions).onPlatformBrowserGridColumnsChanged(p1)
    }
}
