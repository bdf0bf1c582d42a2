package com.obnelia.launcher.data.repositories

import android.content.Context
import com.obnelia.launcher.data.dao.GameMediaDao
import com.obnelia.launcher.data.dao.PlatformDao
import com.obnelia.launcher.data.dao.RomDao
import com.obnelia.launcher.data.dao.UserMediaKey
import com.obnelia.launcher.data.entities.GameMedia
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.data.scraping.errors.ScrapeError
import com.obnelia.launcher.data.scraping.errors.ScrapeException
import com.obnelia.launcher.data.scraping.index.CoverIndex
import com.obnelia.launcher.data.scraping.index.CoverIndexBuilder
import com.obnelia.launcher.data.scraping.index.MediaIndex
import com.obnelia.launcher.data.scraping.index.MediaIndexBuilder
import com.obnelia.launcher.data.scraping.network.MediaDownloadClient
import com.obnelia.launcher.data.scraping.persistence.MediaPersistenceService
import com.obnelia.launcher.data.scraping.provider.FanartMedia
import com.obnelia.launcher.data.scraping.provider.LogoMedia
import com.obnelia.launcher.data.scraping.provider.ScreenshotMedia
import com.obnelia.launcher.data.scraping.provider.VideoMedia
import com.obnelia.launcher.data.scraping.storage.MediaFileStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Singleton that forwards index building and lookups to the index builders, and media persistence
 * to MediaPersistenceService.
 */
@Singleton
class ScrapingRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val romDao: RomDao,
    private val scrapingSettingsRepository: ScrapingSettingsRepository,
    private val platformDao: PlatformDao,
    private val gameMediaDao: GameMediaDao,
    private val mediaFileStore: MediaFileStore,
    private val mediaDownloadClient: MediaDownloadClient,
    private val coverIndexBuilder: CoverIndexBuilder,
    private val mediaIndexBuilder: MediaIndexBuilder,
    private val mediaPersistenceService: MediaPersistenceService
) {

    companion object {
        private const val TAG = "ScrapingRepository"

        private const val VIDEO_FILE_SUFFIX = "_video_"
    }

    /**
     * Wraps a [ScrapeError] in a failed [Result].
     */
    private fun <T> failure(error: ScrapeError, cause: Throwable? = null): Result<T> {
        return Result.failure(ScrapeException(error, cause))
    }

    /**
     * All four provider media types map to the same BatchMediaItem shape: url, width, height,
     * providerName, in that order.
     */
    private fun ScreenshotMedia.toBatchItem() = BatchMediaItem(url, width, height, providerName)
    private fun FanartMedia.toBatchItem() = BatchMediaItem(url, width, height, providerName)
    private fun LogoMedia.toBatchItem() = BatchMediaItem(url, width, height, providerName)
    /**
     * VideoMedia carries no dimensions, so the batch item gets null width and height; anything
     * reading BatchMediaItem must accept null for both.
     */
    private fun VideoMedia.toBatchItem() = BatchMediaItem(url, null, null, providerName)

    fun buildCoverIndex(platformName: String): CoverIndex = coverIndexBuilder.buildCoverIndex(platformName)

    /**
     * coverIndex defaults to null and is forwarded unchanged; buildCoverIndex with the same
     * platformName produces one to pass in.
     */
    fun findCoverArt(platformName: String, romName: String, coverIndex: CoverIndex? = null): String? =
        coverIndexBuilder.findCoverArt(platformName, romName, coverIndex)

    fun buildMediaIndex(platformName: String): MediaIndex = mediaIndexBuilder.buildMediaIndex(platformName)

    /**
     * Each lookup below takes a MediaIndex from buildMediaIndex for the ROM's platform, and the
     * user and non-user variants read the same index.
     */
    fun findScreenshots(romName: String, mediaIndex: MediaIndex): List<String> =
        mediaIndexBuilder.findScreenshots(romName, mediaIndex)

    fun findFanart(romName: String, mediaIndex: MediaIndex): List<String> =
        mediaIndexBuilder.findFanart(romName, mediaIndex)

    fun findLogo(romName: String, mediaIndex: MediaIndex): String? =
        mediaIndexBuilder.findLogo(romName, mediaIndex)

    fun findUserCover(romName: String, mediaIndex: MediaIndex): String? =
        mediaIndexBuilder.findUserCover(romName, mediaIndex)

    fun findUserScreenshots(romName: String, mediaIndex: MediaIndex): List<String> =
        mediaIndexBuilder.findUserScreenshots(romName, mediaIndex)

    fun findUserFanart(romName: String, mediaIndex: MediaIndex): List<String> =
        mediaIndexBuilder.findUserFanart(romName, mediaIndex)

    fun findUserLogo(romName: String, mediaIndex: MediaIndex): String? =
        mediaIndexBuilder.findUserLogo(romName, mediaIndex)

    fun findVideos(romName: String, mediaIndex: MediaIndex): List<String> =
        mediaIndexBuilder.findVideos(romName, mediaIndex)

    fun findUserVideos(romName: String, mediaIndex: MediaIndex): List<String> =
        mediaIndexBuilder.findUserVideos(romName, mediaIndex)

    /**
     * Unlike the insert and save methods below, these three lookups do not switch dispatcher here.
     */
    suspend fun hasMediaForRom(romId: String, platformId: String, mediaType: MediaType): Boolean =
        mediaPersistenceService.hasMediaForRom(romId, platformId, mediaType)

    suspend fun getExistingMediaKeys(platformId: String): List<UserMediaKey> =
        gameMediaDao.getMediaKeysForPlatform(platformId)

    suspend fun getUserMediaKeys(platformId: String): List<UserMediaKey> =
        gameMediaDao.getUserMediaKeysForPlatform(platformId)

    suspend fun batchInsertDiscoveredMedia(mediaList: List<GameMedia>) {
        // The write runs on Dispatchers.IO and this function returns only after it finishes, so
        // callers can invoke it from the main thread.
        withContext(Dispatchers.IO) { mediaPersistenceService.batchInsertDiscoveredMedia(mediaList) }
    }

    suspend fun batchInsertDiscoveredUserMedia(mediaList: List<GameMedia>) {
        withContext(Dispatchers.IO) { mediaPersistenceService.batchInsertDiscoveredUserMedia(mediaList) }
    }

    suspend fun saveDiscoveredMedia(romId: String, platformId: String, uris: List<String>, mediaType: MediaType) {
        withContext(Dispatchers.IO) { mediaPersistenceService.saveDiscoveredMedia(romId, platformId, uris, mediaType) }
    }

    suspend fun saveDiscoveredUserMedia(romId: String, platformId: String, uris: List<String>, mediaType: MediaType) {
        withContext(Dispatchers.IO) { mediaPersistenceService.saveDiscoveredUserMedia(romId, platformId, uris, mediaType) }
    }

}
