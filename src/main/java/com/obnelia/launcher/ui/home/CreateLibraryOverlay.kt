package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.models.OverlaySaveRequest

/**
 * Passes (libraryId, platformId) to the create callback; on success the created id
 * is dropped and only the outcome is returned.
 */
private suspend fun createLibraryOverlay(
    request: OverlaySaveRequest,
    libraryId: String,
    platformId: String,
    onCreateLibraryOverlay: suspend (OverlaySaveRequest, String, String) -> Result<String>,
): Result<Unit> {
    // The callback takes libraryId before platformId, the reverse of this function's parameters; a
    // failure keeps its original exception.
    return onCreateLibraryOverlay(request, libraryId, platformId)
        .fold(
            onSuccess = { Result.success(Unit) },
            onFailure = { Result.failure(it) },
        )
}
