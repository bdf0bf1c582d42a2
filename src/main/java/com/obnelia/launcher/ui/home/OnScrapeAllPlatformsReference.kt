/*
 * Exposes ScrapingActions.onScrapeAllPlatforms as a Function1 over Boolean; invoke forwards the
 * flag to the receiver unchanged.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.ScrapingActions

private class OnScrapeAllPlatformsReference(
  private val receiver: ScrapingActions
) : kotlin.jvm.functions.Function1<Boolean, Unit> {
  override fun invoke(p1: Boolean) {
    receiver.onScrapeAllPlatforms(p1)
  }
}
