/*
 * Wraps PlatformActions.onPlatformChanged as a function of one String that is forwarded to the
 * bound receiver.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.PlatformActions
import kotlin.jvm.internal.FunctionReferenceImpl

private class OnPlatformChangedReference(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    PlatformActions::class.java,
    "onPlatformChanged",
    "onPlatformChanged(Ljava/lang/String;)V",
    0
), (String) -> Any? {
    /**
     * The String is non-null by type, which matches the "Ljava/lang/String;" entry in the
     * descriptor, and nothing else about it is checked.
     */
    override fun invoke(p1: String) {
        (receiver as PlatformActions).onPlatformChanged(p1)
    }
}
