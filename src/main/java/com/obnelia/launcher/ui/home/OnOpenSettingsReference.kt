/*
 * Packages NavigationActions.onOpenSettings as a zero-argument function value over a given
 * receiver.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.NavigationActions
import kotlin.jvm.internal.FunctionReferenceImpl

private class OnOpenSettingsReference(receiver: Any?) : FunctionReferenceImpl(
    0,
    receiver,
    NavigationActions::class.java,
    "onOpenSettings",
    "onOpenSettings()V",
    0
), () -> Any? {
    /**
     * The Unit returned by the call satisfies the Any? return type of the function interface.
     */
    override fun invoke() {
        (receiver as NavigationActions).onOpenSettings()
    }
}
