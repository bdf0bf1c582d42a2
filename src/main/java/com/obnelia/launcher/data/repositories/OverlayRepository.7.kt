package com.obnelia.launcher.data.repositories

import android.net.Uri
import com.obnelia.launcher.data.entities.UserOverlay
import com.obnelia.launcher.data.models.UserOverlaySaveRequest
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class OverlayRepository {

    /**
     * Returns the first "Custom N" name, counting up from 1, whose number is not
     * already used by one of [existingNames].
     */
    fun nextLibraryOverlayName(existingNames: List<String>): String {
        val taken = existingNames.mapNotNull { name ->
            if (!name.startsWith("Custom ")) return@mapNotNull null
            // Trailing spaces are trimmed before parsing, so "Custom 3 " still counts as taken.
            // Names like "Custom x" parse to null and are dropped.
            name.removePrefix("Custom ").trim().toIntOrNull()
        }.toSet()
        var n = 1
        // Gaps are filled first: with taken {1, 2, 4} this returns "Custom 3". Zero or negative
        // numbers never block a name.
        while (n in taken) n++
        return "Custom $n"
    }

    // Saves a new library overlay on the IO dispatcher.
    suspend fun createLibraryOverlay(request: UserOverlaySaveRequest): Result<UserOverlay> =
        withContext(Dispatchers.IO) {
            // Any exception from the write comes back as a failed Result instead of being thrown.
            runCatching { writeLibraryOverlay(request, isUpdate = false) }
        }

    // Saves changes to an existing library overlay on the IO dispatcher.
    suspend fun updateLibraryOverlay(request: UserOverlaySaveRequest): Result<UserOverlay> =
        withContext(Dispatchers.IO) {
            runCatching { writeLibraryOverlay(request, isUpdate = true) }
        }

    /**
     * Returns the reason a mask cannot be used with an overlay image, or null when
     * there is no mask, no image, or both have the same dimensions.
     */
    private suspend fun libraryMaskDimensionRejection(
        imageSource: String?,
        maskSource: String?,
    ): OverlaySaveException? {
        if (maskSource.isNullOrBlank()) return null
        if (imageSource.isNullOrBlank()) return null
        // The image is read first, so if both files are unreadable the image error is reported.
        val imageDimensions = readImageDimensions(Uri.parse(imageSource))
            ?: return OverlaySaveException.InvalidOverlayImage
        val maskDimensions = readImageDimensions(Uri.parse(maskSource))
            ?: return OverlaySaveException.InvalidMaskImage
        if (imageDimensions == maskDimensions) return null
        return OverlaySaveException.MaskDimensionsMismatch
    }

}
