/*
 * Presents SettingsActions.onPlatformCardShowBackgroundChanged as a function that takes a Boolean,
 * bound to the receiver given at construction.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.SettingsActions
import kotlin.jvm.internal.FunctionReferenceImpl

private class OnPlatformCardShowBackgroundChangedReference(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    SettingsActions::class.java,
    "onPlatformCardShowBackgroundChanged",
    "onPlatformCardShowBackgroundChanged(Z)V",
    0
), (Boolean) -> Any? {
    /**
     * The "Z" in the descriptor above matches this Boolean parameter, and changing one without the
     * other leaves the reflection data wrong.
     */
    override fun invoke(p1: Boolean) {
        (receiver as SettingsActions).onPlatformCardShowBackgroundChanged(p1)
    }
}
