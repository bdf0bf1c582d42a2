package com.obnelia.launcher.data.repositories

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.documentfile.provider.DocumentFile
import com.obnelia.launcher.data.dao.PlatformDao
import com.obnelia.launcher.utils.buildOverlayMaskFileName
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class OverlayRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val platformDao: PlatformDao,
) {
    private companion object {
        private const val TAG = "OverlayRepository"
    }

    private val validMaskExtensions: Set<String> = setOf("png")

    /**
     * Copies an overlay mask into the platform overlays folder and returns its URI as a String.
     * If the source already lives in that folder, no copy happens and the same URI is returned.
     * Theme-managed sources are rejected unless [allowThemeSource] is set.
     */
    private suspend fun copyOverlayMaskToStorageInternal(
        sourceUri: Uri,
        platformId: String,
        allowThemeSource: Boolean,
    ): Result<String> = withContext(Dispatchers.IO) {
        val normalizedSourceUri = sourceUri.toString()
        try {
            val platform = platformDao.getPlatformById(platformId)
                ?: return@withContext Result.failure(Exception("Platform not found"))

            val overlaysFolder = getOrCreatePlatformOverlaysFolder(platform.internalName)
                ?: return@withContext Result.failure(Exception("Failed to create overlays folder"))

            // This runs before the already-in-folder shortcut, so a theme-managed source is
            // rejected even if it is in that folder.
            if (
                !allowThemeSource &&
                isThemeManagedOverlaySource(normalizedSourceUri)
            ) {
                return@withContext Result.failure(
                    OverlaySaveException.ThemeManagedSourceRejected
                )
            }

            // A plain prefix match on URI strings. It runs before the write-permission check, so a
            // mask already in the folder needs no write access.
            if (sourceUri.toString().startsWith(overlaysFolder.uri.toString())) {
                return@withContext Result.success(normalizedSourceUri)
            }

            if (!overlaysFolder.canWrite()) {
                return@withContext Result.failure(Exception("No write permission for overlays folder"))
            }

            val sourceFile = DocumentFile.fromSingleUri(context, sourceUri)
                ?: return@withContext Result.failure(OverlaySaveException.InvalidMaskImage)

            val fileName = sourceFile.name
                ?: return@withContext Result.failure(OverlaySaveException.InvalidMaskImage)

            // A name with no dot gives "", which fails the check. "Mask.PNG" gives "png" and
            // passes.
            val ext = fileName.substringAfterLast(".", "").lowercase()
            if (ext !in validMaskExtensions) {
                return@withContext Result.failure(OverlaySaveException.MaskMustBePng)
            }

            val targetFileName = buildOverlayMaskFileName(fileName)

            val targetFile = findOrCreateFile(overlaysFolder, targetFileName, "image/png")
                ?: return@withContext Result.failure(Exception("Failed to create overlay mask file"))

            // Copy bytes
            val inputStream = context.contentResolver.openInputStream(sourceUri)
                ?: return@withContext Result.failure(OverlaySaveException.InvalidMaskImage)

            // openOutputStream may return null, so the inner use yields null and bytesCopied stays
            // null. A zero-byte copy still gives 0L and counts as success.
            val bytesCopied = inputStream.use { input ->
                context.contentResolver.openOutputStream(targetFile.uri, "wt")?.use { output ->
                    input.copyTo(output)
                }
            }

            if (bytesCopied != null) {
                Result.success(targetFile.uri.toString())
            } else {
                Result.failure(OverlaySaveException.InvalidMaskImage)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to copy overlay mask", e)
            Result.failure(e)
        }
    }

}
