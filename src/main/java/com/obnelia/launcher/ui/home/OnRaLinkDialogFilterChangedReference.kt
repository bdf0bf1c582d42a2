/*
 * Turns onRaLinkDialogFilterChanged into a Function1 over String; each invoke forwards the given
 * text unchanged to the stored receiver.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.RetroAchievementsOverlayActions

private class OnRaLinkDialogFilterChangedReference(
  private val receiver: RetroAchievementsOverlayActions
) : kotlin.jvm.functions.Function1<String, Unit> {
  override fun invoke(p1: String) {
    receiver.onRaLinkDialogFilterChanged(p1)
  }
}
