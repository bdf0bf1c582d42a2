package com.obnelia.launcher.data.repositories

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.obnelia.launcher.data.dao.PlatformDao
import com.obnelia.launcher.utils.buildOverlayMaskFileName
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class OverlayRepository @Inject constructor(
    private val context: Context,
    private val platformDao: PlatformDao
) {
    private companion object {
        const val TAG = "OverlayRepository"
    }

    /**
     * Copy a preset overlay from resources to storage
     * @param drawableRes The drawable resource ID
     * @param platformId The platform this overlay is for
     * @param fileName The filename to save as (without extension)
     * @return URI string of the copied file
     */
    suspend fun copyDrawableToStorage(
        drawableRes: Int,
        platformId: String,
        fileName: String
    ): Result<String> = withContext(Dispatchers.IO) {
        // Any exception becomes Result.failure, so callers get a result rather than a throw.
        try {
            // Get platform info
            val platform = platformDao.getPlatformById(platformId) ?: return@withContext Result.failure(Exception("Platform not found"))

            // Get or create overlays folder
            val overlaysFolder = getOrCreatePlatformOverlaysFolder(platform.internalName)
            if (overlaysFolder == null) {
                return@withContext Result.failure(Exception("Failed to create overlays folder"))
            }

            // Checked before any file is created, so an unwritable folder never gets an empty
            // placeholder file.
            if (!overlaysFolder.canWrite()) {
                return@withContext Result.failure(Exception("No write permission for overlays folder"))
            }

            // Create overlay file
            val targetFileName = "$fileName.png"
            val overlayFile = findOrCreateFile(overlaysFolder, targetFileName, "image/png")
            if (overlayFile == null) {
                return@withContext Result.failure(Exception("Failed to create overlay file"))
            }

            // Copy drawable to file
            val bitmap = BitmapFactory.decodeResource(context.resources, drawableRes)
            // BitmapFactory returns null for resources it cannot decode as a bitmap, such as
            // vector drawables.
            if (bitmap == null) {
                return@withContext Result.failure(Exception("Failed to decode drawable resource"))
            }

            // "wt" truncates an existing file, so a shorter PNG leaves no trailing bytes from an
            // older, larger one. The quality value 100 has no effect on lossless PNG. The elvis
            // fails only when no stream could be opened.
            context.contentResolver.openOutputStream(overlayFile.uri, "wt")?.use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            } ?: return@withContext Result.failure(Exception("Failed to write overlay file"))

            // Frees the pixel memory once the PNG has been written.
            bitmap.recycle()

            Log.d(TAG, "Copied preset overlay to: ${overlayFile.uri}")
            Result.success(overlayFile.uri.toString())
        } catch (e: Exception) {
            Log.e(TAG, "Failed to copy preset overlay", e)
            Result.failure(e)
        }
    }

    /**
     * Copy a preset overlay mask from resources to storage, saved under the overlay mask file name.
     */
    private suspend fun copyMaskDrawableToStorage(
        drawableRes: Int,
        platformId: String,
        fileName: String
    ): Result<String> = withContext(Dispatchers.IO) {
        try {
            val platform = platformDao.getPlatformById(platformId)
                ?: return@withContext Result.failure(Exception("Platform not found"))

            val overlaysFolder = getOrCreatePlatformOverlaysFolder(platform.internalName)
                ?: return@withContext Result.failure(Exception("Failed to create overlays folder"))
            if (!overlaysFolder.canWrite()) {
                return@withContext Result.failure(Exception("No write permission for overlays folder"))
            }

            // The mask name is built from the same "$fileName.png" the overlay uses, so a mask
            // pairs with the overlay of that fileName.
            val maskFileName = buildOverlayMaskFileName("$fileName.png")
            val overlayFile = findOrCreateFile(overlaysFolder, maskFileName, "image/png")
                ?: return@withContext Result.failure(Exception("Failed to create overlay mask file"))

            val bitmap = BitmapFactory.decodeResource(context.resources, drawableRes)
                ?: return@withContext Result.failure(OverlaySaveException.InvalidMaskImage)

            // "wt" truncates any existing mask file before the new PNG is written; a null stream
            // is reported as InvalidMaskImage, the same as a decode failure.
            context.contentResolver.openOutputStream(overlayFile.uri, "wt")?.use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            } ?: return@withContext Result.failure(OverlaySaveException.InvalidMaskImage)

            bitmap.recycle()

            Result.success(overlayFile.uri.toString())
        } catch (e: Exception) {
            Log.e(TAG, "Failed to copy preset overlay mask", e)
            Result.failure(e)
        }
    }

}
