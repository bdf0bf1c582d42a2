package com.obnelia.launcher.data.repositories

import com.obnelia.launcher.data.entities.UserOverlay
import com.obnelia.launcher.data.models.UserOverlaySaveRequest

/**
 * Saves [request] over the existing library overlay keyed by
 * [request.entryId]. Fails with [IllegalArgumentException] when the request
 * carries no entryId.
 */
internal suspend fun updateLibraryOverlay(
    request: UserOverlaySaveRequest,
    repository: OverlayRepository,
): Result<UserOverlay> {
    // Unlike create, no key is generated here; a missing entryId fails before the repository is
    // touched.
    val existingKey = request.entryId
        ?: return Result.failure(
            IllegalArgumentException("updateLibraryOverlay requires entryId"),
        )
    return repository.saveLibraryOverlayInternal(
        existingKey,
        request,
        false,
    )
}
