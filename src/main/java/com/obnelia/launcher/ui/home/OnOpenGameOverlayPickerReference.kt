/*
 * Exposes GameActions.onOpenGameOverlayPicker as a zero-argument function value bound to the
 * receiver given at construction.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.GameActions
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 0 and the descriptor "()V" describe this parameterless Unit method, so they must change
 * together with the target's signature.
 */
private class OnOpenGameOverlayPickerReference(receiver: Any?) : FunctionReferenceImpl(
    0,
    receiver,
    GameActions::class.java,
    "onOpenGameOverlayPicker",
    "onOpenGameOverlayPicker()V",
    0
), () -> Any? {
    override fun invoke() {
        (receiver as GameActions).onOpenGameOverlayPicker()
    }
}
