/*
 * Wraps FolderPickerContent in a PlatformCard and passes along the folder picker launcher, the set
 * of folders marked for removal, the sound manager and the caller's folder state unchanged. This
 * class adds no logic of its own; what the card shows and does comes from FolderPickerContent.
 */
package com.obnelia.launcher.ui.home

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.entities.RomFolder

private class FolderPickerItem(
    private val folderPickerLauncher: ManagedActivityResultLauncher<Uri?, Uri?>,
    private val foldersToRemove: Set<String>,
    private val soundManager: SoundManager?,
    private val localFolderList: MutableState<List<RomFolder>>,
    private val pendingAdds: SnapshotStateList<RomFolder>,
    private val includeSubfolders: MutableState<Boolean>,
) {
    @Composable
    fun invoke(item: LazyItemScope) {
        PlatformCard {
            // The folder list, pending additions and subfolder flag are passed as state holders
            // rather than values, so FolderPickerContent can change them and the caller sees the
            // changes. foldersToRemove, by contrast, is a plain read-only set.
            FolderPickerContent(
                folderPickerLauncher = folderPickerLauncher,
                foldersToRemove = foldersToRemove,
                soundManager = soundManager,
                localFolderList = localFolderList,
                pendingAdds = pendingAdds,
                includeSubfolders = includeSubfolders,
            )
        }
    }

}
