/*
 * Wraps a RetroAchievementsOverlayActions as a no-argument function; every invoke calls
 * onRaLinkDialogRetry on the held receiver.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.RetroAchievementsOverlayActions

private class OnRaLinkDialogRetryReference(
  private val receiver: RetroAchievementsOverlayActions
) : kotlin.jvm.functions.Function0<Unit> {
  override fun invoke() {
    receiver.onRaLinkDialogRetry()
  }
}
