package com.obnelia.launcher.data.repositories

import android.util.Log
import com.obnelia.launcher.data.dao.PlatformDao
import com.obnelia.launcher.data.models.OverlaySaveRequest
import com.obnelia.launcher.utils.stampOverlayContentVersion
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Handles overlay management for platforms.
 */
@Singleton
class OverlayRepository @Inject constructor(
    private val platformDao: PlatformDao
) {
    companion object {
        private const val TAG = "OverlayRepository"
    }

    /**
     * Update overlay settings for a platform
     */
    suspend fun updatePlatformOverlay(
        platformId: String,
        overlayUri: String?,
        overlayUriChanged: Boolean,
        overlayMaskUri: String?,
        overlayMaskUriChanged: Boolean,
        enabled: Boolean?,
        scaleX: Float?,
        scaleY: Float?,
        offsetX: Float?,
        offsetY: Float?,
        maskRoundness: Float?,
        spinEnabled: Boolean?,
        spinOverlayEnabled: Boolean?,
        preserveAspectRatio: Boolean?,
        clearCoverAspectRatio: Boolean
    ): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // A missing platform returns a failure without throwing.
            val platform = platformDao.getPlatformById(platformId)
                ?: return@withContext Result.failure(Exception("Platform not found"))

            // The changed flag, not nullness, decides whether the URI is replaced; an unchanged
            // flag keeps the stored URI even if overlayUri is null.
            val resolvedOverlayUri = if (overlayUriChanged) {
                // Each call passes the current time, so two saves of the same URI get different
                // time stamps.
                stampOverlayContentVersion(overlayUri, System.currentTimeMillis())
            } else {
                platform.overlayUri
            }
            val resolvedMaskUri = if (overlayMaskUriChanged) {
                stampOverlayContentVersion(overlayMaskUri, System.currentTimeMillis())
            } else {
                platform.overlayMaskUri
            }

            // For each nullable argument, null means keep the stored value, so callers send only
            // the fields they edit.
            platformDao.update(
                platform.copy(
                    overlayUri = resolvedOverlayUri,
                    overlayMaskUri = resolvedMaskUri,
                    overlayEnabled = enabled ?: platform.overlayEnabled,
                    overlayScaleX = scaleX ?: platform.overlayScaleX,
                    overlayScaleY = scaleY ?: platform.overlayScaleY,
                    overlayOffsetX = offsetX ?: platform.overlayOffsetX,
                    overlayOffsetY = offsetY ?: platform.overlayOffsetY,
                    overlayMaskRoundness = maskRoundness ?: platform.overlayMaskRoundness,
                    overlaySpinEnabled = spinEnabled ?: platform.overlaySpinEnabled,
                    overlaySpinOverlayEnabled = spinOverlayEnabled ?: platform.overlaySpinOverlayEnabled,
                    overlayPreserveAspectRatio = preserveAspectRatio ?: platform.overlayPreserveAspectRatio,
                    overlayFitMode = if (clearCoverAspectRatio) null else platform.overlayFitMode,
                    overlayCoverAspectRatio = if (clearCoverAspectRatio) null else platform.overlayCoverAspectRatio
                )
            )
            Result.success(Unit)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to update overlay settings", e)
            Result.failure(e)
        }
    }

    /**
     * Both entry points share one save path and differ only in allowThemeSource.
     */
    suspend fun savePlatformOverlayConfig(request: OverlaySaveRequest): Result<Unit> =
        saveOverlayConfigInternal(request, allowThemeSource = false)

    suspend fun saveOverlayConfigCopyingThemeSource(request: OverlaySaveRequest): Result<Unit> =
        saveOverlayConfigInternal(request, allowThemeSource = true)

}
