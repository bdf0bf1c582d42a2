package com.obnelia.launcher.data.repositories

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.documentfile.provider.DocumentFile
import com.obnelia.launcher.data.dao.PlatformDao
import com.obnelia.launcher.data.dao.ThemeDao
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Repository for managing overlay files.
 */
@Singleton
class OverlayRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val platformDao: PlatformDao,
    private val themeDao: ThemeDao,
    private val scrapingSettingsRepository: ScrapingSettingsRepository
) {
    private val validOverlayExtensions = setOf("png", "jpg", "jpeg", "webp", "gif")
    private val validMaskExtensions = setOf("png")

    /**
     * Copy an overlay image into ObneLia-managed storage for the given platform.
     */
    private suspend fun copyOverlayToStorageInternal(
        sourceUri: Uri,
        platformId: String,
        allowThemeSource: Boolean
    ): Result<String> = withContext(Dispatchers.IO) {
        try {
            val platform = platformDao.getPlatformById(platformId)
                ?: return@withContext Result.failure(Exception("Platform not found"))

            val platformFolder = getOrCreatePlatformOverlaysFolder(platform.internalName)
                ?: return@withContext Result.failure(Exception("Failed to create overlays folder"))

            val sourceUriStr = sourceUri.toString()
            // Theme-managed sources are rejected before the already-stored check, so such a URI
            // fails even if it points inside the platform folder.
            if (!allowThemeSource && isThemeManagedOverlaySource(sourceUriStr)) {
                return@withContext Result.failure(OverlaySaveException.ThemeManagedSourceRejected)
            }

            // If already stored, reuse the exact file instead of creating an alias.
            if (sourceUriStr.startsWith(platformFolder.uri.toString())) {
                return@withContext Result.success(sourceUriStr)
            }

            // Write access is checked only after the reuse check, so an already-stored overlay is
            // still returned from a read-only folder.
            if (!platformFolder.canWrite()) {
                return@withContext Result.failure(Exception("No write permission for overlays folder"))
            }

            val sourceDoc = DocumentFile.fromSingleUri(context, sourceUri)
                ?: return@withContext Result.failure(Exception("Invalid source file"))

            // The fallback name ends in .png, so a source with no display name still passes the
            // extension check.
            val originalName = sourceDoc.name ?: "overlay_${System.currentTimeMillis()}.png"
            // A name without a dot yields an empty extension and is rejected; "Photo.JPG" gives
            // "jpg".
            val extension = originalName.substringAfterLast(".", "").lowercase()
            
            if (extension !in validOverlayExtensions) {
                return@withContext Result.failure(Exception("Unsupported file type: $extension"))
            }

            // Both jpg and jpeg fall through to image/jpeg.
            val mimeType = when (extension) {
                "png" -> "image/png"
                "gif" -> "image/gif"
                "webp" -> "image/webp"
                else -> "image/jpeg"
            }
            // Rebuilds the name with the lowercased extension, e.g. "Photo.JPG" becomes
            // "Photo.jpg".
            val newName = "${originalName.substringBeforeLast(".")}.${extension}"

            // The copy below opens the destination in "wt" mode, truncating any existing content
            // rather than appending to it.
            val destFile = findOrCreateFile(platformFolder, newName, mimeType)
                ?: return@withContext Result.failure(Exception("Failed to create overlay file"))

            // A missing input or output stream both count as a failed read.
            context.contentResolver.openInputStream(sourceUri)?.use { input ->
                context.contentResolver.openOutputStream(destFile.uri, "wt")?.use { output ->
                    input.copyTo(output)
                }
            } ?: return@withContext Result.failure(Exception("Failed to read source file"))

            Log.d("OverlayRepository", "Copied overlay to: ${destFile.uri}")
            Result.success(destFile.uri.toString())

        } catch (e: Exception) {
            Log.e("OverlayRepository", "Failed to copy overlay", e)
            Result.failure(e)
        }
    }

    /**
     * Copy an optional guide mask into ObneLia-managed storage for the given platform.
     */
    suspend fun copyOverlayMaskToStorage(sourceUri: Uri, platformId: String): Result<String> {
        // The public mask entry point never accepts theme-managed sources.
        return copyOverlayMaskToStorageInternal(
            sourceUri = sourceUri,
            platformId = platformId,
            allowThemeSource = false
        )
    }

    private companion object {
        const val LIBRARY_FOLDER = "overlay_library"
        const val LIBRARY_NAME_PREFIX = "Custom "
        const val WRITE_TRUNCATE_MODE = "wt"
    }
}
