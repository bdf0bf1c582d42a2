/*
 * Wraps a RetroAchievementsOverlayActions as a no-argument function; invoke calls
 * onRetryOverlayGameAchievements on that receiver.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.RetroAchievementsOverlayActions

private class OnRetryOverlayGameAchievementsReference(
  private val receiver: RetroAchievementsOverlayActions
) : kotlin.jvm.functions.Function0<Unit> {
  override fun invoke() {
    receiver.onRetryOverlayGameAchievements()
  }
}
