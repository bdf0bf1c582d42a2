package com.obnelia.launcher.data.repositories

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import androidx.documentfile.provider.DocumentFile
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class OverlayRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val scrapingSettingsRepository: ScrapingSettingsRepository
) {
    companion object {
        private const val TAG = "OverlayRepository"
        private const val OVERLAYS_FOLDER = "overlays"
        private const val OVERLAY_LIBRARY_FOLDER = "overlay_library"
    }

    /**
     * Resolves media/<platformName>/overlays under the assets base folder, creating missing
     * levels. Returns null when no base path is set, the base is not writable, or any level cannot
     * be found or created.
     */
    private fun getOrCreatePlatformOverlaysFolder(platformName: String): DocumentFile? {
        val baseFolderUri = scrapingSettingsRepository.getAssetsBasePath() ?: return null
        val baseUri = Uri.parse(baseFolderUri)
        val baseFolder = DocumentFile.fromTreeUri(context, baseUri) ?: return null

        if (!baseFolder.canWrite()) {
            Log.w(TAG, "No write permission for base folder")
            return null
        }

        val mediaFolder = try {
            baseFolder.findFile("media") ?: baseFolder.createDirectory("media")
        } catch (e: SecurityException) {
            Log.w(TAG, "Permission denied when creating media folder", e)
            return null
        } ?: return null

        val platformFolder = try {
            mediaFolder.findFile(platformName) ?: mediaFolder.createDirectory(platformName)
        } catch (e: SecurityException) {
            Log.w(TAG, "Permission denied when creating platform folder", e)
            return null
        } ?: return null

        return try {
            platformFolder.findFile(OVERLAYS_FOLDER) ?: platformFolder.createDirectory(OVERLAYS_FOLDER)
        } catch (e: SecurityException) {
            Log.w(TAG, "Permission denied when creating overlays folder", e)
            null
        }
    }

    /**
     * Any failure to open or decode the image yields null instead of throwing.
     */
    private suspend fun readImageDimensions(uri: Uri): ImageDimensions? = try {
        val opts = android.graphics.BitmapFactory.Options().apply {
            // Only the image header is read and no bitmap is allocated; unreadable data leaves
            // outWidth and outHeight non-positive, which yields null.
            inJustDecodeBounds = true
        }
        context.contentResolver.openInputStream(uri)?.use { input ->
            android.graphics.BitmapFactory.decodeStream(input, null, opts)
        }
        if (opts.outWidth > 0 && opts.outHeight > 0) {
            ImageDimensions(opts.outWidth, opts.outHeight)
        } else null
    } catch (e: Exception) {
        null
    }

    private suspend fun copyLibraryDrawable(
        drawableRes: Int,
        entryId: String,
        fileName: String
    ): Result<String> = withContext(Dispatchers.IO) {
        // Failures come back as Result.failure, and any exception is caught and logged, so callers
        // never see a throw.
        try {
            val folder = getLibraryOverlayFolder(entryId, create = true)
                ?: return@withContext Result.failure(Exception("Failed to create library overlay folder"))

            if (!folder.canWrite()) {
                return@withContext Result.failure(Exception("No write permission for library overlay folder"))
            }

            val destFile = findOrCreateFile(folder, "$fileName.png", "image/png")
                ?: return@withContext Result.failure(Exception("Failed to create library overlay file"))

            // Mode "wt" truncates, so rewriting an existing file cannot leave trailing bytes from
            // a longer earlier image. A null output stream is reported as an invalid overlay
            // image.
            context.contentResolver.openOutputStream(destFile.uri, "wt")?.use { output ->
                context.resources.openRawResource(drawableRes).use { input ->
                    input.copyTo(output)
                }
            } ?: return@withContext Result.failure(OverlaySaveException.InvalidOverlayImage)

            Result.success(destFile.uri.toString())
        } catch (e: Exception) {
            Log.e(TAG, "Failed to copy library drawable", e)
            Result.failure(e)
        }
    }

    private fun getLibraryOverlayFolder(entryId: String, create: Boolean): DocumentFile? {
        val baseFolderUri = scrapingSettingsRepository.getAssetsBasePath() ?: return null
        var current = DocumentFile.fromTreeUri(context, Uri.parse(baseFolderUri)) ?: return null
        // Write access is required only when folders may be created; lookups work on a read-only
        // tree.
        if (create && !current.canWrite()) return null

        // Walks media/overlay_library/<entryId>. Without create, the first missing segment returns
        // null and nothing is created.
        listOf("media", OVERLAY_LIBRARY_FOLDER, entryId).forEach { segment ->
            try {
                current = current.findFile(segment) ?: if (create) {
                    current.createDirectory(segment) ?: return null
                } else {
                    return null
                }
            } catch (e: SecurityException) {
                Log.w(TAG, "Permission denied for library folder segment $segment", e)
                return null
            }
        }

        return current
    }

    private fun findOrCreateFile(parent: DocumentFile, name: String, mimeType: String): DocumentFile? {
        // A match that reports it does not exist is ignored and a new file is created instead.
        parent.findFile(name)?.takeIf { it.exists() }?.let { return it }
        return parent.createFile(mimeType, name)
    }

    private data class ImageDimensions(val width: Int, val height: Int)
}
