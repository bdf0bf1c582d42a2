/*
 * Turns RetroAchievementsOverlayActions.onOpenRaInfoDialog into a parameterless function value
 * bound to one receiver.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.RetroAchievementsOverlayActions
import kotlin.jvm.internal.FunctionReferenceImpl

private class OnOpenRaInfoDialogReference(receiver: Any?) : FunctionReferenceImpl(
    0,
    receiver,
    RetroAchievementsOverlayActions::class.java,
    "onOpenRaInfoDialog",
    "onOpenRaInfoDialog()V",
    0
), () -> Any? {
    /**
     * The receiver is cast on every call, so only a RetroAchievementsOverlayActions receiver can
     * be invoked without failing.
     */
    override fun invoke() {
        (receiver as RetroAchievementsOverlayActions).onOpenRaInfoDialog()
    }
}
