/*
 * Adapts PlatformActions.onRemoveFolder to a two-argument function; invoke passes the
 * PlatformWithDetails and the RomFolder to the receiver in the same order, p1 then p2.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.entities.RomFolder
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.actions.PlatformActions

private class OnRemoveFolderReference(
  private val receiver: PlatformActions
) : kotlin.jvm.functions.Function2<PlatformWithDetails, RomFolder, Unit> {
  override fun invoke(p1: PlatformWithDetails, p2: RomFolder) {
    receiver.onRemoveFolder(p1, p2)
  }
}
