/*
 * Refreshes the library overlay names in shared state, then opens a create prompt pairing a newly
 * built save request with a suggested entry name.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.MutableState
import com.obnelia.launcher.data.models.OverlaySaveRequest

internal suspend fun performSaveCoroutine(
    onLoadLibraryOverlayNames: suspend () -> List<String>,
    nextLibraryEntryName: suspend () -> String,
    buildSaveRequest: () -> OverlaySaveRequest,
    libraryNames: MutableState<List<String>>,
    namePrompt: MutableState<OverlayNamePrompt?>
) {
    val names = onLoadLibraryOverlayNames()
    libraryNames.value = names
    val base = nextLibraryEntryName()
    // Proposes a name that does not clash with the existing library entries
    val unique = uniqueLibraryOverlayName(base, names)
    // The save request is built only here, after both suspending loads have returned.
    namePrompt.value = OverlayNamePrompt.Create(buildSaveRequest(), unique)
}
