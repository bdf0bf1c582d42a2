/*
 * Exposes RetroAchievementsOverlayActions.onRaLinkDialogCandidateSelected as a Function1 value;
 * invoke passes its Int straight to the held receiver and returns Unit.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.RetroAchievementsOverlayActions

private class OnRaLinkDialogCandidateSelectedReference(
  private val receiver: RetroAchievementsOverlayActions
) : kotlin.jvm.functions.Function1<Int, Unit> {
  override fun invoke(p1: Int) {
    receiver.onRaLinkDialogCandidateSelected(p1)
  }
}
