/*
 * Adapts ScrapingActions.onScrapeCollection to a Function2 of String and Boolean, passing both
 * through to the receiver in order.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.ScrapingActions

private class OnScrapeCollectionReference(
  private val receiver: ScrapingActions
) : kotlin.jvm.functions.Function2<String, Boolean, Unit> {
  override fun invoke(p1: String, p2: Boolean) {
    receiver.onScrapeCollection(p1, p2)
  }
}
