/*
 * Shows the ROM folders section of a lazy list item, backed by a shared list state. The section
 * shows each folder's display path, starts a folder picker to add a folder and removes folders by
 * display path. Adding only launches the picker; the picked result goes to the callback registered
 * with the launcher, not to this class.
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

internal class TemplatePlatformFormFolderItemContent(
    private val folderPickerLauncher: ManagedActivityResultLauncher<Uri?, Uri?>,
    private val soundManager: SoundManager,
    private val romFoldersState: MutableState<List<RomFolderDetector.RomFolderInfo>>,
) {
    @Composable
    operator fun invoke(
        item: LazyItemScope,
    ) {
        val romFolders = romFoldersState.value
        // Folders are identified only by display path, so removing a path drops every entry that
        // shares it.
        val folderPaths = romFolders.map { it.displayPath }
        val onAddFolder =
            remember(folderPickerLauncher) {
                {
                    folderPickerLauncher.launch(null)
                }
            }
        val onRemoveFolder =
            remember {
                { path: String ->
                    val updated =
                        romFoldersState.value.filter { it.displayPath != path }
                    // The state is read when the lambda is called, not taken from the captured
                    // romFolders, so the once-remembered lambda never filters a stale list.
                    romFoldersState.value = updated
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
