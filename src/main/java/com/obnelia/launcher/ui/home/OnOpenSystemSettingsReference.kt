/*
 * Presents AppDrawerActions.onOpenSystemSettings as a callable with no arguments, bound to the
 * supplied receiver.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.AppDrawerActions
import kotlin.jvm.internal.FunctionReferenceImpl

private class OnOpenSystemSettingsReference(receiver: Any?) : FunctionReferenceImpl(
    0,
    receiver,
    AppDrawerActions::class.java,
    "onOpenSystemSettings",
    "onOpenSystemSettings()V",
    0
), () -> Any? {
    /**
     * The receiver is typed Any?, so the type check is put off until this cast runs on every call.
     */
    override fun invoke() {
        (receiver as AppDrawerActions).onOpenSystemSettings()
    }
}
