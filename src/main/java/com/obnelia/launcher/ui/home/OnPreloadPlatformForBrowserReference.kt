/*
 * Adapts PlatformActions.onPreloadPlatformForBrowser into a two-argument function of a nullable
 * String and a Boolean.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.PlatformActions
import kotlin.jvm.internal.FunctionReferenceImpl

private class OnPreloadPlatformForBrowserReference(receiver: Any?) : FunctionReferenceImpl(
    2,
    receiver,
    PlatformActions::class.java,
    "onPreloadPlatformForBrowser",
    "onPreloadPlatformForBrowser(Ljava/lang/String;Z)V",
    0
), (String?, Boolean) -> Any? {
    /**
     * A null String is accepted and forwarded as is, and arity 2 with descriptor
     * "(Ljava/lang/String;Z)V" matches these two parameters.
     */
    override fun invoke(p1: String?, p2: Boolean) {
        (receiver as PlatformActions).onPreloadPlatformForBrowser(p1, p2)
    }
}
