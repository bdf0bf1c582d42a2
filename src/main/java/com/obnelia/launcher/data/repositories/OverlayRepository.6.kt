package com.obnelia.launcher.data.repositories

import android.net.Uri
import android.util.Log
import com.obnelia.launcher.data.dao.PlatformDao
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.models.OverlaySaveRequest
import com.obnelia.launcher.domain.theme.OverlayFitMode
import com.obnelia.launcher.utils.stampOverlayContentVersion
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class OverlayRepository @Inject constructor(
    private val platformDao: PlatformDao
) {
    private companion object {
        private const val TAG = "OverlayRepository"
    }

    // Validates the request, copies overlay and mask images into storage and writes the updated platform.
    private suspend fun saveOverlayConfigInternal(
        request: OverlaySaveRequest,
        allowThemeSource: Boolean
    ): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val platform: Platform = platformDao.getPlatformById(request.platformId)
                ?: return@withContext Result.failure(Exception("Platform not found"))

            // Without a new overlay in the request, the platform's stored overlay is used, so a
            // new mask is checked against the overlay already saved.
            val overlaySourceUri = request.overlaySourceUri ?: platform.overlayUri
            // A non-null rejection ends the save before any image is read or copied.
            maskSaveRejection(
                !request.overlayMaskSourceUri.isNullOrBlank(),
                request.overlayPreset != null,
                overlaySourceUri.isNullOrBlank()
            )?.let { return@withContext Result.failure(it) }
            // Mask and overlay must have identical dimensions; an unreadable overlay or mask fails
            // with its own error, before anything is copied or written.
            if (!request.overlayMaskSourceUri.isNullOrBlank() && !overlaySourceUri.isNullOrBlank()) {
                val overlayDimensions = readImageDimensions(Uri.parse(overlaySourceUri))
                    ?: return@withContext Result.failure(OverlaySaveException.InvalidOverlayImage)
                val maskDimensions = readImageDimensions(Uri.parse(request.overlayMaskSourceUri))
                    ?: return@withContext Result.failure(OverlaySaveException.InvalidMaskImage)
                if (overlayDimensions != maskDimensions) {
                    return@withContext Result.failure(OverlaySaveException.MaskDimensionsMismatch)
                }
            }

            // A preset wins over a source URI; with neither, the stored overlay is null.
            val storedOverlayUri = request.overlayPreset?.let { preset ->
                copyDrawableToStorage(
                    preset.drawableRes,
                    request.platformId,
                    "preset_${preset.id}"
                ).getOrElse { return@withContext Result.failure(it) }
            } ?: request.overlaySourceUri?.takeIf { it.isNotBlank() }?.let { overlaySourceUri ->
                copyOverlayToStorageInternal(
                    Uri.parse(overlaySourceUri),
                    request.platformId,
                    allowThemeSource = allowThemeSource
                ).getOrElse { return@withContext Result.failure(it) }
            }
            // An explicit mask wins over the preset's mask drawable, which is stored under the
            // same "preset_<id>" name as the preset overlay.
            val storedMaskUri = request.overlayMaskSourceUri?.takeIf { it.isNotBlank() }?.let { maskSourceUri ->
                copyOverlayMaskToStorageInternal(
                    Uri.parse(maskSourceUri),
                    request.platformId,
                    allowThemeSource = allowThemeSource
                ).getOrElse { return@withContext Result.failure(it) }
            } ?: request.overlayPreset?.maskDrawableRes?.let { maskRes ->
                copyMaskDrawableToStorage(
                    maskRes,
                    request.platformId,
                    "preset_${request.overlayPreset.id}"
                ).getOrElse { return@withContext Result.failure(it) }
            }

            // One timestamp is used so the overlay and mask URIs are stamped with the same content
            // version.
            val now = System.currentTimeMillis()
            val updatedPlatform = platform.copy(
                overlayUri = storedOverlayUri.stampOverlayContentVersion(now),
                overlayMaskUri = storedMaskUri.stampOverlayContentVersion(now),
                overlayEnabled = request.enabled && !storedOverlayUri.isNullOrBlank(),
                overlayScaleX = request.scaleX,
                overlayScaleY = request.scaleY,
                overlayOffsetX = request.offsetX,
                overlayOffsetY = request.offsetY,
                overlayMaskRoundness = request.maskRoundness,
                spinEnabled = request.spinEnabled,
                spinOverlayEnabled = request.spinOverlayEnabled,
                preserveAspectRatio = request.preserveAspectRatio,
                overlayBlurFill = request.fitMode == OverlayFitMode.BlurFill,
                overlayFitMode = request.fitMode.name,
                overlayAspectRatio = request.overlayAspectRatio,
                overlayCoverAspectRatio = request.overlayCoverAspectRatio
            )
            platformDao.update(updatedPlatform)
            Result.success(Unit)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to save overlay settings", e)
            Result.failure(e)
        }
    }

}
