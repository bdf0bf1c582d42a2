package com.obnelia.launcher.ui.home.viewmodels

/**
 * Result of configuring a new ROMs root path: how many platforms were
 * detected, and which platform ids were added or updated.
 */
internal data class RomRootAddResult(
    /** Total platforms detected from the new root. */
    val detectedPlatforms: Int,
    /** Platform IDs that were newly added. */
    val newPlatformIds: List<String>,
    /** Platform IDs that already existed and were updated. */
    val updatedPlatformIds: List<String>,
) {
    /**
     * Platform ids the caller should scan after a root change: new ids
     * followed by updated ids, without duplicates.
     */
    val platformsToRescan: List<String> = (newPlatformIds + updatedPlatformIds).distinct()
}
