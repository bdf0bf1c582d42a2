/*
 * Exposes PlatformActions.onReorderPlatforms as a Function1 over List<String>; the same list
 * object reaches the receiver, with no checks here.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.PlatformActions

private class OnReorderPlatformsReference(
  private val receiver: PlatformActions
) : kotlin.jvm.functions.Function1<List<String>, Unit> {
  override fun invoke(p1: List<String>) {
    receiver.onReorderPlatforms(p1)
  }
}
