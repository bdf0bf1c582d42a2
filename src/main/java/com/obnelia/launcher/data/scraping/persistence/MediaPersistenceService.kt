package com.obnelia.launcher.data.scraping.persistence

import com.obnelia.launcher.data.dao.GameMediaDao
import com.obnelia.launcher.data.entities.GameMedia
import com.obnelia.launcher.data.entities.MediaSource
import com.obnelia.launcher.data.entities.MediaType
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Centralizes persistence of discovered ROM media through [GameMediaDao],
 * including the activation rules applied when media is saved.
 */
@Singleton
class MediaPersistenceService @Inject constructor(private val gameMediaDao: GameMediaDao) {
    suspend fun hasMediaForRom(romId: String, platformId: String, mediaType: MediaType): Boolean = gameMediaDao.countMediaByType(romId, platformId, mediaType) > 0

    /**
     * Persist discovered scraped media.
     *
     * If any media of this type already exists for the ROM, the call is skipped.
     * Saves all URIs, with the first one active.
     */
    suspend fun saveDiscoveredMedia(romId: String, platformId: String, uris: List<String>, mediaType: MediaType) {
        if (uris.isEmpty()) return

        // Skip if any media of this type is already stored
        val existingCount = gameMediaDao.countMediaByType(romId, platformId, mediaType)
        // Any stored media of this type blocks the save, whatever its source, so a gallery or
        // folder item also suppresses scraped URIs.
        if (existingCount > 0) return

        // Insert all; the first one becomes active
        for (index in uris.indices) {
            // Ids are random, so rerunning this without the guard above would add duplicate rows
            // rather than replace them.
            gameMediaDao.insert(
                GameMedia(
                    id = UUID.randomUUID().toString(),
                    romId = romId,
                    platformId = platformId,
                    mediaType = mediaType,
                    uri = uris[index],
                    source = MediaSource.SCRAPED,
                    isActive = index == 0,
                    sortOrder = index,
                    providerName = null,
                ),
            )
        }
    }

    /**
     * Persist user-discovered media (from the gallery).
     *
     * Skipped if USER_FILE media already exists for this type. Otherwise deactivates all existing
     * media of this type (so new ones take priority), then inserts all discovered items, with the first one active.
     */
    suspend fun saveDiscoveredUserMedia(romId: String, platformId: String, uris: List<String>, mediaType: MediaType) {
        if (uris.isEmpty()) return

        // If user-discovered media already exists, don't re-insert
        val existing = gameMediaDao.getMediaByType(romId, platformId, mediaType)
        // Only USER_FILE rows stop the save; existing SCRAPED or EXTERNAL_FOLDER rows are kept and
        // get deactivated below.
        val hasUserMedia = existing.any { it.source == MediaSource.USER_FILE }
        if (hasUserMedia) return

        // Deactivate any existing media for this type so newly-discovered takes priority
        gameMediaDao.deactivateAllOfType(romId, platformId, mediaType)

        // Deactivation runs first, so the first URI here ends up as the only active item of this
        // type.
        for (index in uris.indices) {
            gameMediaDao.insert(
                GameMedia(
                    id = UUID.randomUUID().toString(),
                    romId = romId,
                    platformId = platformId,
                    mediaType = mediaType,
                    uri = uris[index],
                    source = MediaSource.USER_FILE,
                    isActive = index == 0,
                    sortOrder = index,
                    providerName = "Gallery",
                    createdAt = System.currentTimeMillis(),
                ),
            )
        }
    }

    /**
     * Batch-insert pre-built [GameMedia] entities.
     * Skipping already-scraped check — caller is responsible for pre-filtering.
     */
    suspend fun batchInsertDiscoveredMedia(mediaList: List<GameMedia>) {
        if (mediaList.isEmpty()) return
        gameMediaDao.insertAll(mediaList)
    }

    /**
     * Batch-insert user-discovered media. Deactivates all existing media for each affected
     * (romId, platformId, mediaType) triple, then inserts all items as given.
     */
    suspend fun batchInsertDiscoveredUserMedia(mediaList: List<GameMedia>) {
        if (mediaList.isEmpty()) return

        // Deactivate existing media for affected (romId, platformId, mediaType) triples
        val deactivated = mediaList.groupBy { Triple(it.romId, it.platformId, it.mediaType) }
        // One deactivation per distinct triple. Five items covering two ROMs' covers and one ROM's
        // screenshots give three calls.
        for ((triple, _) in deactivated) {
            gameMediaDao.deactivateAllOfType(triple.first, triple.second, triple.third)
        }

        // Items keep the isActive flags they arrive with. Nothing here ensures exactly one of them
        // is active.
        gameMediaDao.insertAll(mediaList)
    }

    /**
     * Upsert a scraped cover into game_media.
     *
     * If an existing SCRAPED cover exists for this ROM, replace its URI in-place.
     * If not, insert a new SCRAPED cover.
     *
     * Activation policy:
     *  - [forceActive] = true → always activate
     *  - [forceActive] = false → activate only if no EXTERNAL_FOLDER or USER_FILE cover exists
     */
    suspend fun upsertScrapedCover(
        romId: String,
        platformId: String,
        coverUri: String,
        createdAt: Long,
        providerName: String?,
        forceActive: Boolean,
        width: Int? = null,
        height: Int? = null,
    ) {
        val existingCovers = gameMediaDao.getMediaByType(romId, platformId, MediaType.COVER)
        // This is read before any deactivation, so the copy below starts from the stored row's
        // state.
        val existingScraped = existingCovers.firstOrNull { it.source == MediaSource.SCRAPED }

        val shouldActivate =
            if (forceActive) {
                // Deactivate all other COVERs so this one becomes the active cover
                gameMediaDao.deactivateAllOfType(romId, platformId, MediaType.COVER)
                true
            } else {
                // Only activate if no external or user cover exists
                val activeCovers = gameMediaDao.getMediaByType(romId, platformId, MediaType.COVER)
                val hasExternalOrUser = activeCovers.any {
                    (it.source == MediaSource.EXTERNAL_FOLDER || it.source == MediaSource.USER_FILE)
                }
                !hasExternalOrUser
            }

        // The id, sortOrder and providerName carry over from the stored row; the providerName
        // argument is used only for a new row.
        if (existingScraped != null) {
            // In-place replace — re-insert so the new URI lands and preserves sortOrder
            gameMediaDao.insert(
                existingScraped.copy(
                    uri = coverUri,
                    isActive = shouldActivate,
                    width = width,
                    height = height,
                    createdAt = createdAt,
                ),
            )
        } else {
            // The fixed id means one scraped cover per romId. For romId "abc" it is
            // "abc_cover_scraped", and platformId is not part of it.
            gameMediaDao.insert(
                GameMedia(
                    id = "${romId}_cover_scraped",
                    romId = romId,
                    platformId = platformId,
                    mediaType = MediaType.COVER,
                    uri = coverUri,
                    source = MediaSource.SCRAPED,
                    isActive = shouldActivate,
                    sortOrder = 0,
                    width = width,
                    height = height,
                    providerName = providerName,
                    createdAt = createdAt,
                ),
            )
        }
    }

    /**
     * Delete the SCRAPED cover for a ROM and reactivate the first remaining cover.
     * Returns true if a SCRAPED cover was deleted.
     */
    suspend fun deleteScrapedCoverAndReactivate(
        romId: String,
        platformId: String,
    ): Boolean {
        val covers = gameMediaDao.getMediaByType(romId, platformId, MediaType.COVER)
        val scrapedCover = covers.firstOrNull { it.source == MediaSource.SCRAPED }
            ?: return false

        gameMediaDao.deleteById(scrapedCover.id)

        // After deleting scraped, reactivate the first remaining cover
        val remaining = gameMediaDao.getMediaByType(romId, platformId, MediaType.COVER)
        // Picks whichever cover the DAO returns first. If no covers remain, nothing is activated
        // and true is still returned.
        val nextActive = remaining.firstOrNull()
        if (nextActive != null) {
            gameMediaDao.activateMedia(nextActive.id)
        }

        return true
    }

    /**
     * Replace scraped media of a single [mediaType] for a ROM with freshly downloaded items.
     *
     * If any downloaded item is already active, the items are kept as given. Otherwise, unless
     * [hasNonScrapedActive] is set, the first downloaded item is activated.
     *
     * @return the number of items inserted. Zero if [downloadedMedia] is empty.
     */
    suspend fun replaceScrapedMediaBatch(
        romId: String,
        platformId: String,
        mediaType: MediaType,
        downloadedMedia: List<GameMedia>,
        hasNonScrapedActive: Boolean,
    ): Int {
        // With an empty list the existing scraped rows are not deleted.
        if (downloadedMedia.isEmpty()) return 0

        // When hasNonScrapedActive is true, a non-scraped item is active
        // and must be preserved — don't activate any scraped items.
        val media =
            if (downloadedMedia.any { it.isActive }) {
                // Activation already set on the items
                downloadedMedia
            } else if (!hasNonScrapedActive) {
                // Nothing active yet, activate the first item
                downloadedMedia.mapIndexed { i, item ->
                    if (i == 0) item.copy(isActive = true) else item
                }
            } else {
                // A non-scraped item stays active, so every downloaded item is inserted inactive.
                downloadedMedia
            }

        // The delete runs after activation is decided and only removes SCRAPED rows of this type.
        // Other sources survive.
        gameMediaDao.deleteByTypeAndSourceForRom(romId, platformId, mediaType, MediaSource.SCRAPED)
        for (item in media) {
            gameMediaDao.insert(item)
        }

        // This counts the items given, one insert per item.
        return media.size
    }

    /**
     * Insert a single media item. With [forceActive] all media of the type is deactivated first and the
     * new item is active; otherwise it is active only if [activateIfNone] is set and no media of the type is active.
     */
    suspend fun insertMediaWithActivation(
        romId: String,
        platformId: String,
        mediaType: MediaType,
        uri: String,
        source: MediaSource,
        sortOrder: Int,
        providerName: String?,
        createdAt: Long,
        forceActive: Boolean,
        activateIfNone: Boolean,
    ) {
        // Deactivation comes before the active-media lookup, so the forced path never depends on
        // the old active item.
        if (forceActive) {
            gameMediaDao.deactivateAllOfType(romId, platformId, mediaType)
        }
        val shouldActivate =
            when {
                forceActive -> true
                // Without activateIfNone the item is inserted inactive even when nothing of this
                // type is active.
                !activateIfNone -> false
                else -> gameMediaDao.getActiveMedia(romId, platformId, mediaType) == null
            }
        gameMediaDao.insert(
            GameMedia(
                id = UUID.randomUUID().toString(),
                romId = romId,
                platformId = platformId,
                mediaType = mediaType,
                uri = uri,
                source = source,
                sortOrder = sortOrder,
                isActive = shouldActivate,
                providerName = providerName,
                createdAt = createdAt,
            ),
        )
    }

    /**
     * Save an active cover. User and external-folder covers deactivate all other covers first.
     */
    suspend fun saveCover(
        romId: String,
        platformId: String,
        uri: String,
        source: MediaSource,
        providerName: String?,
    ) {
        // Throws IllegalArgumentException for APP_ICON before anything is written.
        require(source != MediaSource.APP_ICON) { "APP_ICON covers must be persisted via AndroidAppIconCoverRepository" }
        val media =
            GameMedia(
                id = UUID.randomUUID().toString(),
                romId = romId,
                platformId = platformId,
                mediaType = MediaType.COVER,
                uri = uri,
                source = source,
                isActive = true,
                sortOrder = 0,
                providerName = providerName,
            )
        when (source) {
            MediaSource.USER_FILE,
            MediaSource.EXTERNAL_FOLDER,
            -> {
                gameMediaDao.deactivateAllOfType(romId, platformId, MediaType.COVER)
            }
            // SCRAPED covers are inserted active without clearing other covers.
            MediaSource.SCRAPED,
            MediaSource.APP_ICON,
            -> Unit
        }
        gameMediaDao.insert(media)
    }
}
