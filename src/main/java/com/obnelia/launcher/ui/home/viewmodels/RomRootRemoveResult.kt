package com.obnelia.launcher.ui.home.viewmodels

/**
 * Result of removing a ROMs root path.
 */
internal data class RomRootRemoveResult(
    /** Platform ids affected by the removal. */
    val affectedPlatformIds: List<String>,
)
