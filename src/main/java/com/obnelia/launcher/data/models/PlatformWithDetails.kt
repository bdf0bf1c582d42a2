package com.obnelia.launcher.data.models

import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.entities.PlatformEmulator
import com.obnelia.launcher.data.entities.RomFolder

/**
 * Platform with its emulators and ROM folders
 */
data class PlatformWithDetails(
    val platform: Platform,
    val emulators: List<PlatformEmulator>,
    val romFolders: List<RomFolder>
) {
    // Get the primary emulator
    val primaryEmulator: PlatformEmulator?
        get() = emulators.firstOrNull { it.isPrimary }

    // Check if platform has emulators
    val hasEmulators: Boolean
        get() = emulators.isNotEmpty()

    // Check if platform has ROM folders
    val hasRomFolders: Boolean
        get() = romFolders.isNotEmpty()

    // Get a summary of ROM folders
    val folderSummary: String
        get() = when {
            // An empty list reads "No folders" rather than "0 folders", so the summary never shows
            // a zero count.
            romFolders.isEmpty() -> "No folders"
            // Exactly one folder takes the singular form; any larger count, e.g. 3, gives "3
            // folders".
            romFolders.size == 1 -> "1 folder"
            else -> "${romFolders.size} folders"
        }
}
