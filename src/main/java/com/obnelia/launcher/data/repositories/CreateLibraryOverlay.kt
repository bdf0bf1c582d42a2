package com.obnelia.launcher.data.repositories

import com.obnelia.launcher.data.entities.UserOverlay
import com.obnelia.launcher.data.models.UserOverlaySaveRequest
import java.util.UUID

/**
 * Saves [request] as a new library overlay. The row is keyed by
 * [request.entryId], or by a fresh `ulib_<uuid>` key when it has none.
 */
internal suspend fun createLibraryOverlay(
    request: UserOverlaySaveRequest,
    repository: OverlayRepository,
): Result<UserOverlay> {
    // A request that already carries entryId keeps it as its key; otherwise the key is "ulib_"
    // plus a 36-character random UUID.
    val entryKey = request.entryId ?: "ulib_${UUID.randomUUID()}"
    // The flag is true here and false in updateLibraryOverlay.
    return repository.saveLibraryOverlayInternal(
        entryKey,
        request,
        true,
    )
}
