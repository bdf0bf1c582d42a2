/*
 * Manages game media for the launcher: user-edited metadata, cover lookups and saves, and copying
 * user-picked files into the platform media folders, all on the IO dispatcher. Cover reads go
 * straight to the media DAO, while cover saves and new media rows go through the persistence
 * service. In saveMediaFromUri, the platform, ROM, file spec and folder are each checked in turn,
 * then a file is created and filled from the content URI, and only then is the database row
 * inserted. Expected failures come back as Result failures wrapping typed errors, while
 * updateUserMetadata logs and rethrows.
 */
package com.obnelia.launcher.data.repositories

import android.content.Context
import android.net.Uri
import android.util.Log
import com.obnelia.launcher.data.dao.GameMediaDao
import com.obnelia.launcher.data.dao.PlatformDao
import com.obnelia.launcher.data.dao.RomDao
import com.obnelia.launcher.data.entities.GameMedia
import com.obnelia.launcher.data.entities.MediaSource
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.data.scraping.errors.FileAccessError
import com.obnelia.launcher.data.scraping.errors.MediaSaveError
import com.obnelia.launcher.data.scraping.errors.ScrapeError
import com.obnelia.launcher.data.scraping.errors.ScrapeException
import com.obnelia.launcher.data.scraping.errors.toScrapeException
import com.obnelia.launcher.data.scraping.persistence.MediaPersistenceService
import com.obnelia.launcher.data.scraping.storage.MediaFileStore
import com.obnelia.launcher.data.scraping.util.MediaNameNormalizer
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Game media domain operations.
 * Handles cover images, screenshots, videos, and other game assets.
 */
@Singleton
class GameMediaRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val romDao: RomDao,
    private val platformDao: PlatformDao,
    private val gameMediaDao: GameMediaDao,
    private val mediaFileStore: MediaFileStore,
    private val mediaPersistenceService: MediaPersistenceService,
) {
    companion object {
        private const val TAG = "GameMediaRepository"
    }

    /** Wraps a [ScrapeError] into a [ScrapeException] result. */
    private fun <T> failure(error: ScrapeError): Result<T> =
        Result.failure(ScrapeException(error, null))

    // =========================================================================
    // USER METADATA OPERATIONS
    // =========================================================================

    /**
     * Saves user edits to the user-editable scrapable fields.
     */
    suspend fun updateUserMetadata(
        romId: String,
        platformId: String,
        genre: String?,
        releaseDate: String?,
        publisher: String?,
        developer: String?,
        description: String?,
    ): Unit = withContext(Dispatchers.IO) {
        // Any DAO exception is logged and then rethrown, so callers still see the failure; the
        // catch only adds a log trace.
        try {
            romDao.updateUserEditedMetadata(
                romId = romId,
                platformId = platformId,
                userGenre = genre,
                userReleaseDate = releaseDate,
                userPublisher = publisher,
                userDeveloper = developer,
                userDescription = description,
            )
        } catch (e: Exception) {
            Log.e(TAG, "Failed to update user metadata", e)
            throw e
        }
    }

    // =========================================================================
    // MEDIA OPERATIONS
    // =========================================================================

    /**
     * Gets the effective cover URI for a ROM.
     */
    suspend fun getEffectiveCoverUri(romId: String, platformId: String): String? =
        withContext(Dispatchers.IO) {
            // A null result from the DAO is passed through unchanged to the caller.
            gameMediaDao.getEffectiveCoverUri(romId, platformId)
        }

    /**
     * Gets all covers for a ROM.
     */
    suspend fun getAllCoversForRom(romId: String, platformId: String): List<GameMedia> =
        withContext(Dispatchers.IO) {
            gameMediaDao.getAllCovers(romId, platformId)
        }

    /**
     * Saves cover image.
     * Only retains [providerName] when the source is a scrape result.
     */
    suspend fun saveCover(
        romId: String,
        platformId: String,
        uri: String?,
        source: MediaSource,
        providerName: String? = null,
    ): Unit = withContext(Dispatchers.IO) {
        // A null uri returns from withContext before the service is called, so passing null is a
        // silent no-op and leaves any existing cover untouched. The provider name is kept only for
        // SCRAPED sources; for example, USER_FILE with provider "X" is stored with a null
        // provider.
        mediaPersistenceService.saveCover(
            romId = romId,
            platformId = platformId,
            uri = uri ?: return@withContext,
            source = source,
            providerName = if (source == MediaSource.SCRAPED) providerName else null,
        )
    }

    // =========================================================================
    // USER MEDIA OPERATIONS
    // =========================================================================

    /**
     * Saves user-selected media to the platform's media folder and creates database entry.
     * Handles copying the file from a content URI to a newly created media file.
     *
     * @param sourceUri The content URI to copy from
     * @param platformId Platform ID
     * @param romId ROM ID
     * @param mediaType Type of media being saved
     * @return Result containing the new app URI string
     */
    suspend fun saveMediaFromUri(
        sourceUri: Uri,
        platformId: String,
        romId: String,
        mediaType: MediaType,
    ): Result<String> = withContext(Dispatchers.IO) {
        // Each lookup below returns a typed failure before anything touches storage, so a missing
        // platform or ROM never leaves a stray file behind.
        try {
            val platform = platformDao.getPlatformById(platformId)
                ?: return@withContext failure(MediaSaveError.PlatformNotFound)
            val rom = romDao.getRomById(romId, platformId)
                ?: return@withContext failure(MediaSaveError.RomNotFound)

            // This flag is passed to the base-name derivation, so the same ROM can get a different
            // file name depending on the platform.
            val isNativeAndroid = platform.isNativeAndroid

            // Resolve media type specifics (subfolder & extension)
            val spec = resolveUserMediaFileSpec(mediaType, sourceUri)
                ?: return@withContext failure(MediaSaveError.UnsupportedMediaType(mediaType.name))

            // A null result means the platform's media subfolder could not be found or created.
            val subfolder = mediaFileStore.getOrCreatePlatformMediaSubfolder(
                platform.internalName, spec.subfolder,
            ) ?: return@withContext failure(MediaSaveError.MediaFolderUnavailable)

            val baseName = MediaNameNormalizer.deriveRomBaseName(
                rom.displayName, rom.fileName, isNativeAndroid,
            )
            val safeBaseName = MediaNameNormalizer.sanitizeForFilename(baseName)
            // The count is read before the new row is inserted and used both in the file name and
            // as the row's sortOrder. For example, with two existing screenshots sortOrder is 2,
            // so the file is named "<base>_usr_ss_2.png".
            val sortOrder = gameMediaDao.countMediaByType(romId, platformId, mediaType)

            // createFile returns null when the document cannot be created, which is reported as
            // FileCreateFailed.
            val mediaFile = subfolder.createFile(
                spec.mimeType, "${safeBaseName}${spec.suffix}_${sortOrder}.${spec.extension}"
            ) ?: return@withContext failure(FileAccessError.FileCreateFailed)

            // The copy yields true only when both streams open. A null stream from either open
            // yields false. An exception deletes the half-written file and is rethrown to the
            // outer catch.
            val copyResult = try {
                context.contentResolver.openInputStream(sourceUri)?.use { input ->
                    context.contentResolver.openOutputStream(mediaFile.uri)?.use { output ->
                        input.copyTo(output)
                        true
                    } ?: false
                } ?: false
            } catch (e: Exception) {
                mediaFile.delete()
                throw e
            }

            // The empty file is deleted so a failed copy leaves no orphan in the media folder.
            if (!copyResult) {
                mediaFile.delete()
                return@withContext failure(FileAccessError.FileCopyFailed)
            }

            val appUriString = mediaFile.uri.toString()
            // Exactly one activation flag is set: forceActive for covers and activateIfNone for
            // every other type. The source and provider name are fixed for user picks regardless
            // of where the URI came from.
            mediaPersistenceService.insertMediaWithActivation(
                romId = romId,
                platformId = platformId,
                mediaType = mediaType,
                uri = appUriString,
                source = MediaSource.USER_FILE,
                sortOrder = sortOrder,
                providerName = "Gallery",
                createdAt = System.currentTimeMillis(),
                forceActive = mediaType == MediaType.COVER,
                activateIfNone = mediaType != MediaType.COVER,
            )
            // The success value is the new app-owned file URI, not the caller's source URI.
            Result.success(appUriString)
        } catch (e: Exception) {
            // Any exception from the steps above, including a rethrown copy error, ends up here
            // and is converted with toScrapeException, with OperationFailed given as the error.
            Log.e(TAG, "Failed to save media from URI", e)
            Result.failure(e.toScrapeException(MediaSaveError.OperationFailed))
        }
    }

    /**
     * Holds the four values that name and type the new media file, built by
     * resolveUserMediaFileSpec.
     */
    private data class UserMediaFileSpec(
        val subfolder: String,
        val suffix: String,
        val mimeType: String,
        val extension: String,
    )

    /**
     * Resolves the subfolder, filename suffix, MIME type, and file extension
     * for a given [MediaType]. Returns null if the media type is not supported.
     */
    private fun resolveUserMediaFileSpec(mediaType: MediaType, sourceUri: Uri): UserMediaFileSpec? {
        /**
         * Only these five types are supported. Any other type returns null here, which
         * saveMediaFromUri reports as UnsupportedMediaType carrying the type's name.
         */
        val subfolder = when (mediaType) {
            MediaType.COVER -> "covers"
            MediaType.SCREENSHOT -> "screenshots"
            MediaType.FANART -> "fanart"
            MediaType.LOGO -> "logos"
            MediaType.VIDEO -> "videos"
            else -> return null
        }
        val suffix = when (mediaType) {
            MediaType.COVER -> "_usr_cover"
            MediaType.SCREENSHOT -> "_usr_ss"
            MediaType.FANART -> "_usr_fanart"
            MediaType.LOGO -> "_usr_logo"
            MediaType.VIDEO -> "_usr_video"
            else -> "_usr_media"
        }
        val isVideo = mediaType == MediaType.VIDEO
        /**
         * For video, the MIME type comes from the content resolver, falling back to video/mp4 when
         * it is unknown. Every image type is declared as image/png, and the bytes are copied as
         * they are.
         */
        val mimeType = if (isVideo) {
            context.contentResolver.getType(sourceUri) ?: "video/mp4"
        } else {
            "image/png"
        }
        val extension = if (isVideo) {
            // The video extension is derived from the resolved MIME type by the shared helper on
            // ScrapingRepository.
            ScrapingRepository.videoFileExtensionForMime(mimeType)
        } else {
            "png"
        }
        return UserMediaFileSpec(subfolder, suffix, mimeType, extension)
    }

}
