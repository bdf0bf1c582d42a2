/*
 * Wraps onOpenFavorites on a NavigationActions receiver as a no-argument function value that also
 * carries reflection metadata.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.NavigationActions
import kotlin.jvm.internal.FunctionReferenceImpl

private class OnOpenFavoritesReference(receiver: Any?) : FunctionReferenceImpl(
    0,
    receiver,
    NavigationActions::class.java,
    "onOpenFavorites",
    "onOpenFavorites()V",
    0
), () -> Any? {
    /**
     * The cast runs on every call, so a wrong or null receiver fails here rather than at
     * construction.
     */
    override fun invoke() {
        (receiver as NavigationActions).onOpenFavorites()
    }
}
