/*
 * Wraps RetroAchievementsOverlayActions.onOpenRaLinkDialog as a no-argument function tied to the
 * receiver that is passed in.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.RetroAchievementsOverlayActions
import kotlin.jvm.internal.FunctionReferenceImpl

private class OnOpenRaLinkDialogReference(receiver: Any?) : FunctionReferenceImpl(
    0,
    receiver,
    RetroAchievementsOverlayActions::class.java,
    "onOpenRaLinkDialog",
    "onOpenRaLinkDialog()V",
    0
), () -> Any? {
    /**
     * The name and descriptor above identify the target for reflection, while invoke calls the
     * method directly rather than through them.
     */
    override fun invoke() {
        (receiver as RetroAchievementsOverlayActions).onOpenRaLinkDialog()
    }
}
