/*
 * Adapts ScrapingActions.onSaveScrapingApiKey to a Function2 over two Strings, forwarded unchanged
 * in order p1 then p2.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.ScrapingActions

private class OnSaveScrapingApiKeyReference(
  private val receiver: ScrapingActions
) : kotlin.jvm.functions.Function2<String, String, Unit> {
  override fun invoke(p1: String, p2: String) {
    receiver.onSaveScrapingApiKey(p1, p2)
  }
}
