/*
 * Wraps a ScrapingActions so that invoking it with no arguments calls onSelectAssetsFolder.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.ScrapingActions

private class OnSelectAssetsFolderReference(
  private val receiver: ScrapingActions
) : kotlin.jvm.functions.Function0<Unit> {
  override fun invoke() {
    receiver.onSelectAssetsFolder()
  }
}
