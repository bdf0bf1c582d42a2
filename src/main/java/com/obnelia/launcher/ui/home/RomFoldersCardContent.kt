/*
 * Connects the ROM folder section to the caller's staging state for an edit session. Adding opens
 * the folder picker, and removing takes a folder out of the shown list and then either cancels its
 * pending addition or queues its id for deletion.
 */
package com.obnelia.launcher.ui.home

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.entities.RomFolder

@Composable
internal fun ColumnScope.RomFoldersCardContent(
    localFolderList: MutableState<List<RomFolder>>,
    pendingAdds: SnapshotStateList<RomFolder>,
    foldersToRemove: MutableSet<String>,
    folderPickerLauncher: ManagedActivityResultLauncher<Uri?, Uri?>,
    includeSubfolders: MutableState<Boolean>,
    soundManager: SoundManager
) {
    RomFoldersSectionWithEntities(
        folders = localFolderList.value,
        onAddFolder = remember(folderPickerLauncher) { { folderPickerLauncher.launch(null) } },
        onRemoveFolder = remember(foldersToRemove) {
            { folder: RomFolder ->
                localFolderList.value = localFolderList.value.filter { it.id != folder.id }
                // A folder that was not a pending addition already exists and must be deleted on save
                if (!pendingAdds.removeAll { it.id == folder.id }) {
                    // Removing a folder picked in this session matches in pendingAdds, so
                    // removeAll returns true and nothing is queued; removing a stored folder
                    // matches nothing, so its id is queued.
                    foldersToRemove.add(folder.id)
                }
            }
        },
        includeSubfolders = includeSubfolders.value,
        onIncludeSubfoldersChange = { includeSubfolders.value = it },
        soundManager = soundManager
    )
}
