/*
 * Refreshes the library overlay names in shared state, then opens a rename prompt whose two
 * arguments both start as the current name.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.MutableState

internal suspend fun openRenamePromptCoroutine(
    onLoadLibraryOverlayNames: suspend () -> List<String>,
    currentName: String,
    libraryNames: MutableState<List<String>>,
    namePrompt: MutableState<OverlayNamePrompt?>
) {
    val names = onLoadLibraryOverlayNames()
    libraryNames.value = names
    namePrompt.value = OverlayNamePrompt.Rename(currentName, currentName)
}
