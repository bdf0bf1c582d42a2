/*
 * Gives a read-only view of the library: platforms with game counts and writability, each
 * platform's games with whether they have a cover, and a cover image opened as a stream with a
 * MIME type. Every query runs on the IO dispatcher and takes one snapshot of each repository flow
 * with first().
 */
package com.obnelia.launcher.webupload

import android.content.Context
import android.net.Uri

import com.obnelia.launcher.data.dao.GameMediaDao
import com.obnelia.launcher.data.dao.RomDao
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.ui.home.SystemCollections

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

@Singleton
class WebUploadLibraryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val platformRepository: PlatformRepository,
    private val romRepository: RomRepository,
    private val romDao: RomDao,
    private val gameMediaDao: GameMediaDao,
    private val writability: RomFolderWritability,
) : WebUploadLibrary {

    override suspend fun platforms(): List<WebUploadLibrary.PlatformSummary> =
        withContext(Dispatchers.IO) {
            // Grants are read once, so every folder check below reuses the same set instead of
            // querying again per folder.
            val grants = writability.persistedGrants()
            platformRepository.getAllPlatformsWithDetails().first()
                .filter {
                    // Drops system collections, hidden platforms and platforms with no ROM
                    // folders; the rest are ordered by their order field.
                    it.platform.id !in SystemCollections.ALL_IDS &&
                        it.platform.isVisible &&
                        it.romFolders.isNotEmpty()
                }
                .sortedBy { it.platform.order }
                .map { details ->
                    WebUploadLibrary.PlatformSummary(
                        id = details.platform.id,
                        name = details.platform.displayName,
                        gameCount = romDao.countVisibleForPlatform(details.platform.id),
                        writable = details.romFolders.any {
                            // A platform is writable if at least one of its folders passes; a
                            // platform whose folders all fail is still listed, but as not
                            // writable.
                            RomFolderWritability.isWritable(it.folderPath, grants)
                        },
                    )
                }
        }

    override suspend fun games(platformId: String): List<WebUploadLibrary.GameSummary>? =
        withContext(Dispatchers.IO) {
            // Null when the platform can't be found.
            platformRepository.getPlatformWithDetails(platformId) ?: return@withContext null
            val roms = romRepository.getRomsForPlatform(platformId).first()
            // Looks up covers for all of the platform's ROMs in one batch and keeps only their ROM
            // ids, so hasCover below is a set lookup.
            val coveredRomIds = gameMediaDao.getEffectiveCoverUrisForRoms(
                platformId,
                roms.map { it.id },
            )
                .mapTo(mutableSetOf()) { it.romId }
            // Games keep the repository's order; customName, when set, replaces displayName.
            roms.map { game ->
                WebUploadLibrary.GameSummary(
                    id = game.id,
                    name = game.customName ?: game.displayName,
                    fileName = game.fileName,
                    sizeBytes = game.sizeBytes,
                    hasCover = game.id in coveredRomIds,
                )
            }
        }

    override suspend fun cover(platformId: String, gameId: String): WebUploadLibrary.MediaStream? =
        withContext(Dispatchers.IO) {
            val location = gameMediaDao.getEffectiveCoverUri(gameId, platformId)
                ?: return@withContext null
            // Each step yields null on failure: no cover record, a location that throws while
            // parsing, or a resolver that throws or returns no stream.
            val uri = runCatching { Uri.parse(location) }.getOrNull()
                ?: return@withContext null
            val stream = runCatching { context.contentResolver.openInputStream(uri) }
                .getOrNull() ?: return@withContext null
            // The resolver's type wins; the extension is guessed only when it reports none.
            val mimeType = context.contentResolver.getType(uri) ?: guessImageType(location)
            WebUploadLibrary.MediaStream(stream, mimeType)
        }

    /**
     * Compares lowercased suffixes, so "Cover.JPEG" gives image/jpeg; anything else, such as a
     * query string after the extension, falls back to application/octet-stream.
     */
    private fun guessImageType(uri: String): String =
        when {
            uri.lowercase().endsWith(".png") -> "image/png"
            uri.lowercase().endsWith(".jpg") || uri.lowercase().endsWith(".jpeg") -> "image/jpeg"
            uri.lowercase().endsWith(".webp") -> "image/webp"
            uri.lowercase().endsWith(".gif") -> "image/gif"
            else -> "application/octet-stream"
        }
}
