package com.obnelia.launcher.domain.usecase

import com.obnelia.launcher.data.dao.GameMediaDao
import com.obnelia.launcher.data.dao.PlatformDao
import com.obnelia.launcher.data.dao.RomDao
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.data.scraping.rate.DefaultRateLimits
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.sync.Semaphore

/**
 * Use case for scraping all ROMs from a platform that are missing artwork.
 * Processes games in batches for memory efficiency.
 */
class ScrapeCollectionUseCase @Inject constructor(
    private val romDao: RomDao,
    private val gameMediaDao: GameMediaDao,
    private val scrapeGameUseCase: ScrapeGameUseCase,
    private val scrapingSettingsRepository: ScrapingSettingsRepository,
    private val platformDao: PlatformDao,
    private val romRepository: RomRepository,
    private val resolvePlatformCoverWindow: ResolvePlatformCoverWindowUseCase,
) {
    companion object {
        private const val TAG = "ScrapeCollectionUseCase"

        /**
         * Default number of parallel scraping operations.
         * getOptimalConcurrency() should be used instead.
         */
        @Deprecated("Use getOptimalConcurrency() which accounts for service rate limits")
        const val DEFAULT_PARALLEL_SCRAPE_COUNT = 3
    }

    /**
     * Calculate optimal concurrency based on enabled services and their rate limits.
     */
    private fun getOptimalConcurrency(): Int {
        // The provider order serves as the list of enabled services for the concurrency
        // calculation.
        val enabledServices = scrapingSettingsRepository.getProviderOrder()
        return DefaultRateLimits.getOptimalConcurrency(enabledServices)
    }

    /**
     * Events emitted during bulk scraping.
     */
    sealed class ScrapingEvent {
        /**
         * The total is the count taken before any scraping, not the number of events that will
         * follow.
         */
        data class Started(val platformName: String, val total: Int) : ScrapingEvent()

        data class Progress(
            val current: Int,
            val total: Int,
            val platformName: String,
            val currentGameName: String,
            val status: Status,
        ) : ScrapingEvent() {
            /**
             * A total of zero yields 0 rather than a division by zero. For example, current 1 of
             * total 3 gives 0.333, which percentage rounds to 33.
             */
            val progressFraction: Float
                get() = if (total > 0) current.toFloat() / total else 0f

            val percentage: Int
                get() = (progressFraction * 100).roundToInt()

            enum class Status {
                SCRAPING,
                SUCCESS,
                NO_RESULTS,
                ERROR,
            }
        }

        /**
         * After a stop, successful, noResults and errors still include results the workers
         * produced but the collector dropped.
         */
        data class Summary(
            val total: Int,
            val successful: Int,
            val noResults: Int,
            val errors: Int,
        ) : ScrapingEvent()

        data class Error(val message: String) : ScrapingEvent()
    }

    /**
     * Result of scraping a single game within a batch operation.
     * Used for internal tracking in parallel scraping.
     */
    private data class GameResult(
        val gameName: String,
        val status: ScrapingEvent.Progress.Status,
        val errorMessage: String? = null,
    )

    /**
     * Scrape all ROMs in a platform that are missing artwork.
     *
     * @param platformId The platform to scrape
     * @return Flow of scraping events for progress tracking
     */
    fun scrapeCollection(
        platformId: String,
        forceRescrape: Boolean = false,
    ): Flow<ScrapingEvent> =
        channelFlow {
            // Check if assets folder is configured
            if (scrapingSettingsRepository.getAssetsBasePath() == null) {
                // Each early exit emits a single Error and neither Started nor Summary.
                send(ScrapingEvent.Error("Assets folder not configured"))
                return@channelFlow
            }

            // Get platform info
            val platform =
                platformDao.getPlatformById(platformId)
                    ?: run {
                        send(ScrapingEvent.Error("Platform not found"))
                        return@channelFlow
                    }
            /**
             * The cover aspect ratio is resolved once per platform and shared by every ROM in this
             * run.
             */
            val targetAspectRatio = resolvePlatformCoverWindow.forPlatform(platform)

            /**
             * Falls back to the raw platform id when there is no display name.
             */
            val platformName = platform.displayName ?: platformId

            // Check which media types are enabled
            val scrapeCover = scrapingSettingsRepository.isScrapeCoverEnabled()
            val scrapeScreenshots = scrapingSettingsRepository.isScrapeScreenshotsEnabled()
            val scrapeFanart = scrapingSettingsRepository.isScrapeFanartEnabled()
            val scrapeLogos = scrapingSettingsRepository.isScrapeLogosEnabled()
            val scrapeVideos = scrapingSettingsRepository.isScrapeVideosEnabled()
            val scrapeMetadata = scrapingSettingsRepository.isScrapeMetadataEnabled()

            // Skip if nothing is enabled
            if (!scrapeCover && !scrapeScreenshots && !scrapeFanart && !scrapeLogos && !scrapeVideos && !scrapeMetadata) {
                send(ScrapingEvent.Error("No media types enabled for scraping"))
                return@channelFlow
            }

            // Count ROMs missing at least one enabled media type
            val totalCount =
                if (forceRescrape) {
                    romDao.countForPlatform(platformId)
                } else {
                    gameMediaDao.countRomsMissingAnyMediaTypeOrMetadata(
                        platformId = platformId,
                        includeCover = if (scrapeCover) 1 else 0,
                        includeScreenshots = if (scrapeScreenshots) 1 else 0,
                        includeFanart = if (scrapeFanart) 1 else 0,
                        includeLogo = if (scrapeLogos) 1 else 0,
                        includeVideo = if (scrapeVideos) 1 else 0,
                        includeMetadata = if (scrapeMetadata) 1 else 0,
                    )
                }

            // Calculate optimal concurrency based on enabled services and their rate limits
            val concurrency = getOptimalConcurrency()

            // Check if ScreenScraper is enabled - used for CRC32 calculation
            val isScreenScraperEnabled = scrapingSettingsRepository.isServiceEnabled("screenscraper")

            /**
             * With nothing to scrape, only an all-zero Summary is emitted, with no Started event.
             */
            if (totalCount == 0) {
                send(ScrapingEvent.Summary(0, 0, 0, 0))
                return@channelFlow
            }

            // Emit started event
            send(ScrapingEvent.Started(platformName, totalCount))

            // Thread-safe counters for parallel processing
            val successful = AtomicInteger(0)
            val noResults = AtomicInteger(0)
            val errors = AtomicInteger(0)
            val processed = AtomicInteger(0)
            /**
             * This flag is set only by the collector, on an error message containing "API key",
             * ignoring case, or on the authentication error that ScrapeGameUseCase reports.
             */
            val shouldStop = AtomicBoolean(false)

            // Semaphore to limit concurrent scraping operations
            val semaphore = Semaphore(concurrency)

            // Channel to collect results from parallel workers
            val resultsChannel = Channel<GameResult>(Channel.UNLIMITED)

            // Launch a collector job to emit results from the channel
            val collectorJob =
                launch {
                    // Because the channel is unlimited, worker sends never suspend waiting for
                    // this collector.
                    for (result in resultsChannel) {
                        // Once an API key error has set the stop flag, the collector drops every
                        // remaining result without emitting it. The final summary's total
                        // therefore counts only results that were reported as Progress.
                        if (shouldStop.get()) break

                        // Only this single collector increments processed, so Progress.current
                        // rises by exactly one per emitted event, whatever order the workers
                        // finish in.
                        val current = processed.incrementAndGet()
                        send(
                            ScrapingEvent.Progress(
                                current = current,
                                total = totalCount,
                                platformName = platformName,
                                currentGameName = result.gameName,
                                status = result.status,
                            ),
                        )

                        // Check for critical errors that should stop the operation
                        if (result.status == ScrapingEvent.Progress.Status.ERROR) {
                            result.errorMessage?.let { msg ->
                                if (msg.contains("API key", ignoreCase = true) || msg.startsWith("Authentication error")) {
                                    // The flag is set before the Error is sent, so no further
                                    // Progress follows it. Workers check the flag before and after
                                    // taking a permit, and the batch loop checks it before
                                    // fetching each chunk.
                                    shouldStop.set(true)
                                    send(ScrapingEvent.Error(msg))
                                }
                            }
                        }
                    }
                }

            // Process ROMs in batches for memory efficiency
            val batchSize = 500
            // One page of the ROMs missing an enabled media type, read for a batch and again after it.
            suspend fun missingRomIdsChunk(offset: Int) =
                gameMediaDao.getRomIdsMissingAnyMediaTypeOrMetadataChunk(
                    platformId = platformId,
                    includeCover = if (scrapeCover) 1 else 0,
                    includeScreenshots = if (scrapeScreenshots) 1 else 0,
                    includeFanart = if (scrapeFanart) 1 else 0,
                    includeLogo = if (scrapeLogos) 1 else 0,
                    includeVideo = if (scrapeVideos) 1 else 0,
                    includeMetadata = if (scrapeMetadata) 1 else 0,
                    limit = batchSize,
                    offset = offset,
                )
            /**
             * A forced rescrape advances the offset by a full batchSize, even when a chunk returns
             * fewer rows. Otherwise it advances only past the chunk's ROMs still missing media,
             * since scraped ones leave the missing-media query.
             */
            var offset = 0
            while (offset < totalCount && !shouldStop.get()) {
                // Get batch of ROMs missing at least one enabled media type
                // Use paginated query to avoid OOM with large collections
                val roms =
                    if (forceRescrape) {
                        // Hidden ROMs are left out of forced rescrape chunks.
                        romDao.getVisibleRomsForPlatformChunk(platformId, batchSize, offset, favoritesFirst = false)
                    } else {
                        // Use paginated scraping queue query for memory efficiency
                        val romIds = missingRomIdsChunk(offset)
                        // The fetched ids are resolved to full ROM rows, limited to this platform.
                        romDao.getRomsByIds(romIds, platformId)
                    }

                // The count was taken before scraping began and can differ from the rows now
                // returned, so an empty chunk ends the loop even while offset is still below
                // totalCount.
                if (roms.isEmpty()) break

                // Launch parallel scraping workers for this batch
                val jobs =
                    roms.map { rom ->
                        launch {
                            // Check if we should stop before starting
                            if (shouldStop.get()) return@launch

                            // Acquire semaphore permit to limit concurrency
                            semaphore.acquire()
                            // The permit is taken outside the try, so it is released only if it
                            // was acquired. The finally also runs on the early return@launch, on
                            // an exception or on cancellation.
                            try {
                                // Check again after acquiring permit
                                if (shouldStop.get()) return@launch

                                // A custom name takes precedence over the display name in progress
                                // events.
                                val gameName = rom.customName ?: rom.displayName

                                // Determine which media types to scrape for this ROM
                                val specificMediaTypes =
                                    if (forceRescrape) {
                                        // Null asks scrapeWithProviders for every enabled type,
                                        // regardless of what is already stored.
                                        null // Scrape all enabled types
                                    } else {
                                        val gaps = gameMediaDao.getMissingMediaTypes(rom.id, platformId)
                                        // Each media type is requested only if it is both missing
                                        // for this ROM and enabled. Metadata is requested whenever
                                        // it is enabled, whatever the gaps say.
                                        ScrapeGameUseCase.MediaTypesToScrape(
                                            cover = gaps?.missingCover != false && scrapeCover,
                                            screenshots = gaps?.missingScreenshots != false && scrapeScreenshots,
                                            fanart = gaps?.missingFanart != false && scrapeFanart,
                                            logos = gaps?.missingLogo != false && scrapeLogos,
                                            videos = gaps?.missingVideo != false && scrapeVideos,
                                            metadata = scrapeMetadata,
                                        )
                                    }

                                var romCrc32 = rom.crc32
                                // A CRC32 is computed and cached only when the ROM has none and
                                // ScreenScraper is enabled. Otherwise the stored value, possibly
                                // null, is passed through.
                                if (romCrc32 == null && isScreenScraperEnabled) {
                                    romCrc32 =
                                        romRepository.computeAndCacheCrc32(
                                            romId = rom.id,
                                            platformId = rom.platformId,
                                            uri = rom.uri,
                                            fileSize = rom.sizeBytes,
                                        )
                                }

                                // Scrape with providers
                                val result =
                                    scrapeGameUseCase.scrapeWithProviders(
                                        romId = rom.id,
                                        platformId = rom.platformId,
                                        platformInternalName = platform.internalName,
                                        romFilename = rom.fileName,
                                        displayName = rom.displayName,
                                        customName = rom.customName,
                                        romFileSize = rom.sizeBytes,
                                        romCrc32 = romCrc32,
                                        aspectRatio = targetAspectRatio,
                                        mediaTypesToScrape = specificMediaTypes,
                                        screenScraperSystemId = platform.screenScraperSystemId,
                                    )

                                // Update counters and send result through channel
                                when (result) {
                                    is ScrapeGameUseCase.ScrapeResult.Success -> {
                                        successful.incrementAndGet()
                                        // Each counter is incremented before the result is queued,
                                        // so the summary counts a result even when it is never
                                        // emitted as Progress.
                                        resultsChannel.send(
                                            GameResult(
                                                gameName = gameName,
                                                status = ScrapingEvent.Progress.Status.SUCCESS,
                                            ),
                                        )
                                    }

                                    is ScrapeGameUseCase.ScrapeResult.NoResults -> {
                                        noResults.incrementAndGet()
                                        resultsChannel.send(
                                            GameResult(
                                                gameName = gameName,
                                                status = ScrapingEvent.Progress.Status.NO_RESULTS,
                                            ),
                                        )
                                    }

                                    is ScrapeGameUseCase.ScrapeResult.Error -> {
                                        errors.incrementAndGet()
                                        resultsChannel.send(
                                            GameResult(
                                                gameName = gameName,
                                                status = ScrapingEvent.Progress.Status.ERROR,
                                                errorMessage = result.message,
                                            ),
                                        )
                                    }

                                    is ScrapeGameUseCase.ScrapeResult.Disabled -> {
                                        // Disabled is reported with status SUCCESS and counted in
                                        // successful, so the summary cannot tell it apart from a
                                        // real success.
                                        successful.incrementAndGet() // Count as success for summary
                                        resultsChannel.send(
                                            GameResult(
                                                gameName = gameName,
                                                status = ScrapingEvent.Progress.Status.SUCCESS,
                                            ),
                                        )
                                    }
                                }
                            } finally {
                                semaphore.release()
                            }
                        }
                    }

                // Wait for all jobs in this batch to complete before moving to next batch
                jobs.forEach { it.join() }

                // Move to next batch using offset. ROMs scraped in a non-forced batch leave the
                // missing-media query, so it steps past only the batch's ROMs still in it; a batch
                // whose ROMs all still miss media is stepped past whole.
                offset +=
                    if (forceRescrape) {
                        batchSize
                    } else {
                        val batchIds = roms.map { it.id }.toSet()
                        missingRomIdsChunk(offset).count { it in batchIds }
                    }
            }

            // Close the channel and wait for collector to finish
            resultsChannel.close()
            /**
             * Closing only after every batch's jobs have joined lets the collector drain all
             * queued results. Joining it here guarantees every Progress event is sent before the
             * Summary.
             */
            collectorJob.join()

            // Emit final summary
            send(
                ScrapingEvent.Summary(
                    total = processed.get(),
                    successful = successful.get(),
                    noResults = noResults.get(),
                    errors = errors.get(),
                ),
            )
        }.flowOn(Dispatchers.IO)
}
