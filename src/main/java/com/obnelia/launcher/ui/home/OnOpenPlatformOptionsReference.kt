/*
 * Binds PlatformActions.onOpenPlatformOptions to a receiver so that a PlatformWithDetails can be
 * handed over as a plain function argument.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.actions.PlatformActions
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1 and the single object parameter in the descriptor must keep matching the
 * PlatformWithDetails parameter of invoke if the target changes.
 */
private class OnOpenPlatformOptionsReference(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    PlatformActions::class.java,
    "onOpenPlatformOptions",
    "onOpenPlatformOptions(Lcom/obnelia/launcher/data/models/PlatformWithDetails;)V",
    0
), (PlatformWithDetails) -> Any? {
    override fun invoke(p1: PlatformWithDetails) {
        (receiver as PlatformActions).onOpenPlatformOptions(p1)
    }
}
