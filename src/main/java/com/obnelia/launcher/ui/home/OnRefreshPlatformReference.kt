/*
 * Adapts PlatformActions.onRefreshPlatform to a Function1 over PlatformWithDetails; invoke hands
 * the platform to the stored receiver and adds no logic of its own.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.actions.PlatformActions

private class OnRefreshPlatformReference(
  private val receiver: PlatformActions
) : kotlin.jvm.functions.Function1<PlatformWithDetails, Unit> {
  override fun invoke(p1: PlatformWithDetails) {
    receiver.onRefreshPlatform(p1)
  }
}
