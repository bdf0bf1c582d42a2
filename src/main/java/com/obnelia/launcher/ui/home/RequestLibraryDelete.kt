package com.obnelia.launcher.ui.home

import androidx.compose.runtime.MutableState
import com.obnelia.launcher.domain.theme.OverlayLibraryOption

/** Requests deletion of a library overlay; fetches usage first so the dialog can warn. */
internal suspend fun requestLibraryDelete(
    request: OverlayConfigRequest,
    option: OverlayLibraryOption,
    libraryUsageForDelete: MutableState<Pair<Int, Int>?>,
    showDeleteLibraryConfirm: MutableState<OverlayLibraryOption?>,
) {
    // Usage is set before the dialog is shown, so its warning reads this option's counts.
    libraryUsageForDelete.value = request.onLibraryOverlayUsage(option.entryId)
    showDeleteLibraryConfirm.value = option
}
