/*
 * Pairs a RomRootItem with its RomRootUsage as one read-only value, whose data class equality
 * compares both properties.
 */
package com.obnelia.launcher.ui.settings

import com.obnelia.launcher.ui.home.settings.RomRootItem
import com.obnelia.launcher.ui.home.viewmodels.RomRootUsage

internal data class RomRootRemovalState(
    val root: RomRootItem,
    val usage: RomRootUsage
)
