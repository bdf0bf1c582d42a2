/*
 * Wraps a RetroAchievementsOverlayActions as a no-argument function; every invoke calls
 * onRaLinkDialogUnlink on the held receiver.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.RetroAchievementsOverlayActions

private class OnRaLinkDialogUnlinkReference(
  private val receiver: RetroAchievementsOverlayActions
) : kotlin.jvm.functions.Function0<Unit> {
  override fun invoke() {
    receiver.onRaLinkDialogUnlink()
  }
}
