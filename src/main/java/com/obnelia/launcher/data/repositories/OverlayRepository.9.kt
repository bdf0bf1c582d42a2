package com.obnelia.launcher.data.repositories

import android.net.Uri
import com.obnelia.launcher.data.dao.ThemeDao
import com.obnelia.launcher.data.entities.UserOverlay
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class OverlayRepository @Inject constructor(
    private val themeDao: ThemeDao
) {

    /**
     * Rename a library entry's display name.
     */
    suspend fun renameLibraryOverlay(entryId: String, name: String): Result<Unit> =
        withContext(Dispatchers.IO) {
            val overlay = themeDao.getUserOverlay(entryId)
                ?: return@withContext Result.failure(
                    IllegalArgumentException("Library entry not found: $entryId")
                )
            runCatching {
                // The copy keeps the entry's id and all other fields; only the display name
                // changes.
                themeDao.upsertUserOverlay(overlay.copy(name = name))
            }
        }

    /**
     * Duplicate a library entry: copy image/mask files to new names and insert
     * a fresh library entry with the same transforms.
     */
    suspend fun duplicateLibraryOverlay(entryId: String, name: String): Result<UserOverlay> =
        withContext(Dispatchers.IO) {
            val source = themeDao.getUserOverlay(entryId)
                ?: return@withContext Result.failure(
                    IllegalArgumentException("Library entry not found: $entryId")
                )
            // A fresh random id, passed to each copy, so the duplicate's files and entry stay
            // apart from the source's.
            val newId = "ulib_${UUID.randomUUID()}"
            // A failed image copy returns before the mask is copied or any entry is written, so
            // the library never gets an entry without its image.
            val imagePath = copyToLibrary(Uri.parse(source.imageUri), newId, false)
                .getOrElse { return@withContext Result.failure(it) }
            // The mask is optional; copy it only when the source entry has one
            val maskPath = source.maskUri?.let { maskUri ->
                copyToLibrary(Uri.parse(maskUri), newId, true)
                    .getOrElse { return@withContext Result.failure(it) }
            }
            // Every other field, including the transforms, is carried over from the source; only
            // identity, name, files and creation time change.
            val duplicate = source.copy(
                id = newId,
                name = name,
                imageUri = imagePath,
                maskUri = maskPath,
                createdAt = System.currentTimeMillis()
            )
            runCatching {
                themeDao.upsertUserOverlay(duplicate)
                duplicate
            }
        }

    private companion object
}
