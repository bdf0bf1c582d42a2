/*
 * Registers a picked tree URI as a ROM folder for a platform, then switches to the main dispatcher
 * to update the UI. If a new folder id is returned, that platform's ROMs are refreshed; otherwise
 * a toast is shown.
 */
package com.obnelia.launcher

import android.net.Uri
import android.widget.Toast
import com.obnelia.launcher.data.repository.PlatformRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.handleFolderSelected(platformId: String, uri: Uri) {
    // A null subfolderDocId registers the picked tree's root itself.
    val folderId =
        platformRepository.addRomFolder(
            platformId,
            PlatformRepository.RomFolderData(
                parentTreeUri = uri.toString(),
                subfolderDocId = null,
            ),
        )
    // The UI work runs on Main whatever dispatcher the caller used.
    withContext(Dispatchers.Main) {
        // A null id means the folder was already registered for this platform.
        if (folderId != null) {
            homeViewModel.refreshPlatformRoms(platformId)
        } else {
            Toast.makeText(this@handleFolderSelected, "Folder already added for this platform", Toast.LENGTH_SHORT).show()
        }
    }
}
