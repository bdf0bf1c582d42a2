package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.utils.RomFolderDetector

private suspend fun addCustomPlatformRefresh(
    romFolders: List<RomFolderDetector.RomFolderInfo>,
    controller: PlatformCrudController,
    platformId: String,
    onComplete: () -> Unit
) {
    if (romFolders.isNotEmpty()) {
        // Rescan the new platform's ROM folders; onComplete is handed on to the refresh.
        controller.refreshPlatformRoms(platformId, onComplete)
    } else {
        // With no ROM folders there is nothing to scan, so onComplete runs directly.
        onComplete()
    }
}
