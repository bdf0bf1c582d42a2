package com.obnelia.launcher.data.repositories

import android.net.Uri
import com.obnelia.launcher.data.dao.ThemeDao
import com.obnelia.launcher.data.entities.UserOverlay
import com.obnelia.launcher.data.models.UserOverlaySaveRequest
import com.obnelia.launcher.utils.effectiveLibrarySource
import com.obnelia.launcher.utils.stampOverlayContentVersion
import javax.inject.Inject
import javax.inject.Singleton

// This file shows part of the class OverlayRepository: the suspending save path for a library
// overlay. It resolves the image and mask sources, rejects bad mask dimensions, copies assets
// into the library, stamps the content version and stores the overlay record.
// Members of the class used here but declared in other parts:
//   private suspend fun libraryMaskDimensionRejection(imageSource: String?, maskSource: String?): OverlaySaveException?
//   private suspend fun copyToLibrary(sourceUri: Uri, entryId: String, isMask: Boolean): Result<String>
//   private suspend fun copyLibraryDrawable(drawableRes: Int, entryId: String, fileName: String): Result<String>
@Singleton
class OverlayRepository @Inject constructor(
    private val themeDao: ThemeDao
) {
    private companion object

    /**
     * Resolves image/mask assets from URIs or presets, guards mask dimensions
     * before copying, stamps the content version on assets and stores the overlay.
     */
    private suspend fun saveLibraryOverlayInternal(
        entryId: String,
        request: UserOverlaySaveRequest,
        isNew: Boolean,
    ): Result<UserOverlay> {
        // New entries skip the lookup, so nothing is preserved and createdAt becomes now.
        val existing = if (isNew) null else themeDao.getUserOverlay(entryId)
        val preset = request.overlayPreset
        val preserved = effectiveLibrarySource(
            replacementUri = request.overlaySourceUri,
            preservedPath = existing?.imageUri,
        )
        val preservedMask = effectiveLibrarySource(
            replacementUri = request.overlayMaskSourceUri,
            preservedPath = existing?.maskUri,
        )
        // The mask dimension check runs before any copy, so a rejected request returns without
        // writing files into the library.
        libraryMaskDimensionRejection(preserved, preservedMask)?.let {
            return Result.failure(it)
        }

        // A preset takes priority over a source URI. With neither, the stored image path is
        // reused. If that is also null, as for a new entry with no source, the save fails with
        // InvalidOverlayImage.
        val overlayPath = if (preset != null) {
            copyLibraryDrawable(preset.drawableRes, entryId, "preset_${preset.id}")
                .getOrElse { return Result.failure(it) }
        } else if (!preserved.isNullOrBlank()) {
            copyToLibrary(Uri.parse(preserved), entryId, isMask = false)
                .getOrElse { return Result.failure(it) }
        } else {
            existing?.imageUri
        } ?: return Result.failure(OverlaySaveException.InvalidOverlayImage)

        // A mask URI takes priority over a preset mask. The stored mask is kept only when the
        // image is unchanged; a new image without a mask clears it to null.
        val maskPath = when {
            !preservedMask.isNullOrBlank() -> copyToLibrary(
                Uri.parse(preservedMask),
                entryId,
                isMask = true,
            ).getOrElse { return Result.failure(it) }
            preset?.maskDrawableRes != null -> copyLibraryDrawable(
                preset.maskDrawableRes,
                entryId,
                "preset_${preset.id}_mask",
            ).getOrElse { return Result.failure(it) }
            preserved.isNullOrBlank() && preset == null ->
                existing?.maskUri
            else -> null
        }

        val now = System.currentTimeMillis()
        // Only assets resolved from a preset or a non-blank source are stamped with now; otherwise
        // the stored path is kept as it is.
        val hasImage = preset != null || !preserved.isNullOrBlank()
        val hasMask = preset?.maskDrawableRes != null || !preservedMask.isNullOrBlank()
        val versioned = UserOverlay(
            entryId = entryId,
            name = request.name,
            imageUri = (if (hasImage) {
                // If stamping yields null, the unstamped path is used, so imageUri always has a
                // value.
                stampOverlayContentVersion(overlayPath, now)
            } else {
                overlayPath
            }) ?: overlayPath,
            maskUri = if (hasMask) {
                stampOverlayContentVersion(maskPath, now)
            } else {
                maskPath
            },
            enabled = request.enabled,
            scaleX = request.scaleX,
            scaleY = request.scaleY,
            offsetX = request.offsetX,
            offsetY = request.offsetY,
            maskRoundness = request.maskRoundness,
            spinEnabled = request.spinEnabled,
            spinOverlayEnabled = request.spinOverlayEnabled,
            preserveAspectRatio = request.preserveAspectRatio,
            fitMode = request.fitMode.name,
            overlayCoverAspectRatio = request.overlayCoverAspectRatio,
            overlayAspectRatio = request.overlayAspectRatio,
            createdAt = existing?.createdAt ?: now,
        )
        // DAO exceptions become a failed Result; on success, the stamped record is returned.
        return runCatching { themeDao.upsertUserOverlay(versioned); versioned }
    }

}
