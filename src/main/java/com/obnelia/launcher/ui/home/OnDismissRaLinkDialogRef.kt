/*
 * Adapts RetroAchievementsOverlayActions to a no-argument function value, and every invocation
 * forwards to onDismissRaLinkDialog.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.RetroAchievementsOverlayActions

private class OnDismissRaLinkDialogRef(
    private val actions: RetroAchievementsOverlayActions
) : () -> Unit {
    override fun invoke() = actions.onDismissRaLinkDialog()
}
