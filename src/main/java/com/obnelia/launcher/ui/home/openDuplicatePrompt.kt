package com.obnelia.launcher.ui.home

import androidx.compose.runtime.MutableState

/** Opens the "Duplicate overlay" naming prompt, refreshing the library-name list and
 * pre-filling a default name unique among those names. */
internal suspend fun openDuplicatePrompt(
    onLoadLibraryOverlayNames: suspend () -> List<String>,
    duplicateNamePlaceholder: String?,
    libraryNames: MutableState<List<String>>,
    namePrompt: MutableState<OverlayNamePrompt?>,
) {
    val names = onLoadLibraryOverlayNames()
    // The stored list and the default name come from this one fetch, so the default is unique
    // against the names the prompt holds.
    libraryNames.value = names
    namePrompt.value = OverlayNamePrompt.Duplicate(
        placeholder = uniqueLibraryOverlayName(duplicateNamePlaceholder ?: "", names),
    )
}
