package com.obnelia.launcher.ui.home.viewmodels

/**
 * Lightweight snapshot of ROM-root counts: folders, platforms and ROMs.
 */
data class RomRootUsage(
    val folderCount: Int,
    val platformCount: Int,
    val romCount: Int = 0,
)
