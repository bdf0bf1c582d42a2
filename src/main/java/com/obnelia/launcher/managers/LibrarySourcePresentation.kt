/*
 * Result of resolveLibrarySourcePresentation; pendingGrantFolder is null when no folder needs
 * access.
 */
package com.obnelia.launcher.managers

import com.obnelia.launcher.ui.home.settings.RomRootItem

data class LibrarySourcePresentation(
    val primaryAction: LibrarySourcePrimaryAction,
    val pendingGrantFolder: RomRootItem?,
    val readyFolderCount: Int,
)
