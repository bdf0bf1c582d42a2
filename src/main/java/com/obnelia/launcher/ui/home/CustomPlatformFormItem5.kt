/*
 * Renders the ROM folders section by mapping the caller's folder list to display paths and wiring
 * the add and remove actions. Adding launches the folder picker with no starting location. The
 * picked result goes to whatever callback registered the launcher, not to this class. Removing a
 * folder rewrites the state list directly.
 */
package com.obnelia.launcher.ui.home

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.utils.RomFolderDetector

/** ROM folders section */
internal class CustomPlatformFormItem5(
    private val folderPickerLauncher: ManagedActivityResultLauncher<Uri?, Uri?>,
    private val soundManager: SoundManager,
    private val romFolders: MutableState<List<RomFolderDetector.RomFolderInfo>>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // Only displayPath strings reach the section, so the remove callback identifies a folder
        // by that string alone.
        val folderPaths = romFolders.value.map { it.displayPath }
        // Keyed on the launcher, so a re-registered launcher is the one that gets launched.
        val onAddFolder: () -> Unit = remember(folderPickerLauncher) {
            { folderPickerLauncher.launch(null) }
        }
        // Drops every entry whose displayPath matches. For example, [A, B, A] with A removed gives
        // [B]. An unknown path leaves the list's contents unchanged.
        val onRemoveFolder: (String) -> Unit = remember {
            { displayPath ->
                romFolders.value = romFolders.value.filter { it.displayPath != displayPath }
            }
        }
        RomFoldersSection(
            folders = folderPaths,
            onAddFolder = onAddFolder,
            onRemoveFolder = onRemoveFolder,
            soundManager = soundManager,
        )
    }
}
