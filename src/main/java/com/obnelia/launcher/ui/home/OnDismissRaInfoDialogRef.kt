/*
 * Adapts RetroAchievementsOverlayActions to a no-argument function value, and every invocation
 * forwards to onDismissRaInfoDialog.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.RetroAchievementsOverlayActions

private class OnDismissRaInfoDialogRef(
    private val actions: RetroAchievementsOverlayActions
) : () -> Unit {
    override fun invoke() = actions.onDismissRaInfoDialog()
}
