package com.obnelia.launcher.data.repositories

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.documentfile.provider.DocumentFile
import com.obnelia.launcher.data.dao.ThemeDao
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class OverlayRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val themeDao: ThemeDao
) {
    private companion object {
        private const val TAG = "OverlayRepository"
    }

    private val validOverlayExtensions: Set<String> = setOf("png", "jpg", "jpeg", "webp", "gif")

    // Mask overlays must be PNG.
    private val validMaskExtensions: Set<String> = setOf("png")

    // Removes the entry's overlay sources, game overrides and user overlay, then its library folder.
    suspend fun deleteLibraryOverlay(entryId: String): Result<Unit> = withContext(Dispatchers.IO) {
        // The first failing step stops the rest, and rows deleted before it stay deleted.
        runCatching {
            themeDao.deleteLibraryOverlaySourcesForEntry(entryId)
            themeDao.deleteLibraryGameOverlayOverridesForEntry(entryId)
            themeDao.deleteUserOverlay(entryId)
            // With create false, a missing folder is skipped rather than created.
            getLibraryOverlayFolder(entryId, false)?.delete()
            Unit
        }
    }

    // Returns (platforms using the entry, games using the entry).
    suspend fun libraryOverlayUsage(entryId: String): Pair<Int, Int> = withContext(Dispatchers.IO) {
        val platformCount = themeDao.countPlatformsUsingLibraryEntry(entryId)
        val gameCount = themeDao.countGamesUsingLibraryEntry(entryId)
        platformCount to gameCount
    }

    private suspend fun copyToLibrary(
        sourceUri: Uri,
        entryId: String,
        isMask: Boolean
    ): Result<String> = withContext(Dispatchers.IO) {
        try {
            val libraryFolder = getLibraryOverlayFolder(entryId, create = true)
                ?: return@withContext Result.failure(Exception("Failed to create library overlay folder"))
            if (!libraryFolder.canWrite()) {
                return@withContext Result.failure(Exception("No write permission for library overlay folder"))
            }

            val sourceDoc = DocumentFile.fromSingleUri(context, sourceUri)
                ?: return@withContext Result.failure(Exception("Invalid source file"))

            // A nameless source gets a name ending in ".png", so it passes both the mask and
            // overlay checks and is stored as PNG.
            val originalName = sourceDoc.name ?: "overlay_${System.currentTimeMillis()}.png"
            // Only the text after the last dot counts, lowercased: "Photo.Final.JPG" gives "jpg".
            // A name with no dot gives "", which is rejected.
            val normalizedExtension = originalName.substringAfterLast(".", "").lowercase()
            val allowedExtensions = if (isMask) validMaskExtensions else validOverlayExtensions
            if (normalizedExtension !in allowedExtensions) {
                return@withContext Result.failure(
                    if (isMask) OverlaySaveException.MaskMustBePng
                    else Exception("Unsupported file type: $normalizedExtension")
                )
            }

            // The else branch is never reached, because the extension was already checked above.
            val mimeType = when (normalizedExtension) {
                "png" -> "image/png"
                "jpg", "jpeg" -> "image/jpeg"
                "webp" -> "image/webp"
                "gif" -> "image/gif"
                else -> "image/jpeg"
            }

            // The name is fixed per entry, so adding a file of the same kind and extension
            // overwrites the earlier copy.
            val fileName = if (isMask) "mask.$normalizedExtension" else "image.$normalizedExtension"
            val destFile = findOrCreateFile(libraryFolder, fileName, mimeType)
                ?: return@withContext Result.failure(Exception("Failed to create library overlay file"))

            // Mode "wt" truncates an existing file, so a shorter image leaves no old bytes behind.
            // A null stream on either side ends in this same failure.
            context.contentResolver.openInputStream(sourceUri)?.use { input ->
                context.contentResolver.openOutputStream(destFile.uri, "wt")?.use { output ->
                    input.copyTo(output)
                }
            } ?: return@withContext Result.failure(Exception("Failed to read source file"))

            Result.success(destFile.uri.toString())
        } catch (e: Exception) {
            Log.e(TAG, "Failed to copy library overlay image", e)
            Result.failure(e)
        }
    }
}
