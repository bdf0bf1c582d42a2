/*
 * Exposes PlatformActions.onPlatformClick as a one-argument function so that a PlatformWithDetails
 * can be handed over as a plain function argument.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.actions.PlatformActions
import kotlin.jvm.internal.FunctionReferenceImpl

private class OnPlatformClickReference(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    PlatformActions::class.java,
    "onPlatformClick",
    "onPlatformClick(Lcom/obnelia/launcher/data/models/PlatformWithDetails;)V",
    0
), (PlatformWithDetails) -> Any? {
    /**
     * Casting inside invoke moves the receiver type check to each call instead of construction.
     */
    override fun invoke(p1: PlatformWithDetails) {
        (receiver as PlatformActions).onPlatformClick(p1)
    }
}
