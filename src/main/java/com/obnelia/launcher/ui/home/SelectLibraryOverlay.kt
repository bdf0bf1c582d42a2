package com.obnelia.launcher.ui.home

/** Delegates library overlay selection to onSelectLibraryOverlay and returns its result. */
suspend fun selectLibraryOverlay(
    platformId: String,
    libraryId: String,
    onSelectLibraryOverlay: suspend (String, String) -> Result<Unit>,
): Result<Unit> {
    // Arguments go to the callback in the same order, platformId then libraryId.
    return onSelectLibraryOverlay(platformId, libraryId)
}
