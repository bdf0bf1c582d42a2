/*
 * Wraps CollectionActions.onPrepareExitCollection as a no-argument function value bound to the
 * given receiver.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.CollectionActions
import kotlin.jvm.internal.FunctionReferenceImpl

private class OnPrepareExitCollectionReference(receiver: Any?) : FunctionReferenceImpl(
    0,
    receiver,
    CollectionActions::class.java,
    "onPrepareExitCollection",
    "onPrepareExitCollection()V",
    0
), () -> Any? {
    /**
     * The receiver is cast on each call, so only a CollectionActions instance can be invoked
     * without failing.
     */
    override fun invoke() {
        (receiver as CollectionActions).onPrepareExitCollection()
    }
}
