/*
 * Handles media on the game options screen. It saves gallery picks and downloaded scrape results
 * as stored media, reloads the stored rows with a "?ts=" suffix, and writes them into a
 * MutableStateFlow of UI state that the owner shares with this controller. For covers and logos it
 * also posts a game-updated event on the app event bus. The top-level helpers prepare a provider
 * search: they resolve the query, decide whether a ROM CRC is needed, rank images by aspect ratio
 * and prefer certain video variants. Launched actions read state.value once for the game ids, then
 * change the state through state.update so other fields set in the meantime are kept. Covers have
 * their own reload path through loadCoversWithCacheBusting; fetchMediaItems, applyMediaToState and
 * downloadSingleNonCoverMedia throw for COVER.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.scraping.provider.RomSearchContext
import com.obnelia.launcher.data.scraping.provider.VideoMedia
import com.obnelia.launcher.ui.home.gameoptions.MediaPickerType
import com.obnelia.launcher.ui.home.gameoptions.ProviderImage
import kotlin.math.abs
import android.content.Context
import android.net.Uri
import com.obnelia.launcher.R
import com.obnelia.launcher.data.dao.GameMediaDao
import com.obnelia.launcher.data.entities.GameMedia
import com.obnelia.launcher.data.entities.MediaSource
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.data.repositories.GameMediaRepository
import com.obnelia.launcher.data.repositories.ScrapingRepository
import com.obnelia.launcher.data.scraping.provider.ScreenScraperProvider
import com.obnelia.launcher.domain.usecase.DeleteCoverArtUseCase
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.events.DataEvent
import com.obnelia.launcher.events.GameUpdateType
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsUiState
import com.obnelia.launcher.ui.home.gameoptions.MediaDeleteInfo
import com.obnelia.launcher.ui.home.gameoptions.MediaItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * COVER is left out, so setFavoriteMedia returns early for covers and for any other type not
 * listed here.
 */
internal val FAVORITABLE_MEDIA_PICKER_TYPES = setOf(
    MediaPickerType.SCREENSHOT,
    MediaPickerType.FANART,
    MediaPickerType.LOGO,
    MediaPickerType.VIDEO
)

internal fun shouldComputeRomCrc(
    providerId: String,
    isMediaSearchQueryCustom: Boolean,
    existingCrc32: String?
): Boolean {
    // All three conditions must hold. ("screenscraper", false, "  ") gives true because a blank
    // CRC counts as missing, while ("screenscraper", true, null) gives false because a custom
    // query turns the CRC off.
    return providerId == "screenscraper" && !isMediaSearchQueryCustom && existingCrc32.isNullOrBlank()
}

internal fun List<ProviderImage>.sortedByAspectRatioMatch(
    targetRatio: Float,
    maxItems: Int = Int.MAX_VALUE
): List<ProviderImage> {
    // Sorts by how far each image's width/height ratio is from the target, and sortedBy keeps
    // equal distances in their input order. With a target of 0.75, a 300x400 image scores 0, a
    // 400x300 image scores about 0.58, and an image of height 0 scores 0.75, the target itself.
    return sortedBy { image ->
        // Images without a height count as ratio 0
        val ratio = if (image.height > 0) image.width.toFloat() / image.height else 0f
        abs(ratio - targetRatio)
    }.limitResults(maxItems)
}

internal fun List<ProviderImage>.limitResults(maxItems: Int): List<ProviderImage> {
    // Zero or a negative limit gives an empty list. A list already within the limit is returned as
    // the same instance, not a trimmed copy.
    if (maxItems <= 0) return emptyList()
    return if (size > maxItems) take(maxItems) else this
}

internal fun defaultMediaSearchQuery(customName: String?, displayName: String): String {
    // The custom name wins only when it is non-blank after trimming. (null, " Sonic ") and ("  ",
    // " Sonic ") both give "Sonic".
    return customName?.trim().orEmpty().ifBlank { displayName.trim() }
}

internal fun resolveMediaSearchQuery(
    submittedQuery: String,
    defaultQuery: String
): Pair<String, Boolean> {
    val trimmedDefault = defaultQuery.trim()
    val trimmedSubmitted = submittedQuery.trim()
    val resolvedQuery = trimmedSubmitted.ifBlank { trimmedDefault }
    // The query counts as custom only when it is non-blank and differs from the trimmed default. "
    // Sonic " against default "Sonic" gives ("Sonic", false), "" gives ("Sonic", false), and
    // "Sonic 2" gives ("Sonic 2", true).
    val isCustomQuery = trimmedSubmitted.isNotBlank() && trimmedSubmitted != trimmedDefault
    return resolvedQuery to isCustomQuery
}

internal fun resolveProviderCustomNameForSearch(
    mediaSearchQuery: String,
    isMediaSearchQueryCustom: Boolean,
    gameCustomName: String?
): String? {
    // Order of preference: a custom non-blank query, then the game's trimmed non-blank custom
    // name, then null.
    val activeQuery = mediaSearchQuery.trim().takeIf { isMediaSearchQueryCustom && it.isNotBlank() }
    return activeQuery ?: gameCustomName?.trim()?.takeIf { it.isNotBlank() }
}

internal fun buildProviderSearchContext(
    displayName: String,
    customNameForSearch: String?,
    platformInternalName: String,
    romFilename: String,
    romFileSize: Long?,
    romCrc32: String?,
    targetAspectRatio: Float,
    forceNameSearchOnly: Boolean
): RomSearchContext {
    // Copies the arguments into the context one to one, with no defaults or checks added.
    return RomSearchContext(
        romFilename = romFilename,
        displayName = displayName,
        customName = customNameForSearch,
        platformInternalName = platformInternalName,
        romFileSize = romFileSize,
        romCrc32 = romCrc32,
        targetAspectRatio = targetAspectRatio,
        forceNameSearchOnly = forceNameSearchOnly
    )
}

internal fun preferredVideoVariants(videos: List<VideoMedia>): List<VideoMedia> {
    // Only entries whose type is exactly "video-normalized" qualify. If none match, every video is
    // returned, so a non-empty input never comes back empty.
    val normalized = videos.filter { it.type == "video-normalized" }
    return normalized.ifEmpty { videos }
}

/**
 * Controller responsible for all media management (scraping, gallery, favorite/delete)
 * within the Game Options screen.
 */
class GameOptionsMediaController(
    private val scope: CoroutineScope,
    internal val state: MutableStateFlow<GameOptionsUiState?>,
    internal val appEventBus: AppEventBus,
    private val scrapingRepository: ScrapingRepository,
    private val gameMediaRepository: GameMediaRepository,
    internal val gameMediaDao: GameMediaDao,
    private val screenScraperProvider: ScreenScraperProvider,
    private val deleteCoverArtUseCase: DeleteCoverArtUseCase,
    internal val context: Context,
    internal val resolveScrapeErrorMessage: (Throwable, Int) -> String
) {

    /**
     * Cancelled and set to null by onDismissGameOptions.
     */
    private var gameOptionsArtJob: Job? = null
    private var scrapingTimeoutJob: Job? = null
    /**
     * Keyed by a string. cancelAllScrapingJobs cancels each job and empties the map.
     */
    private val providerFetchJobs = mutableMapOf<String, Job>()

    /**
     * Leaving the screen stops all provider fetches and the timeout job, drops the ScreenScraper
     * cache, then cancels the art job.
     */
    fun onDismissGameOptions() {
        cancelAllScrapingJobs(clearSearchCache = true)
        gameOptionsArtJob?.cancel()
        gameOptionsArtJob = null
    }

    private fun cancelAllScrapingJobs(clearSearchCache: Boolean = false) {
        // Iterates over a copied list, so the live map is not being walked while each job is
        // cancelled and then cleared.
        providerFetchJobs.values.toList().forEach { it.cancel() }
        providerFetchJobs.clear()
        scrapingTimeoutJob?.cancel()
        scrapingTimeoutJob = null
        if (clearSearchCache) {
            screenScraperProvider.clearCache() // Clean scraping transient cache on exit
        }
    }

    fun handleGalleryMediaSelected(sourceUris: List<Uri>, mediaType: MediaPickerType) {
        val currentState = state.value ?: return
        // Ignores the request while a download is already flagged or when nothing was picked. The
        // isDownloadingCover flag serves as the busy flag for every media type here, not just
        // covers.
        if (currentState.isDownloadingCover || sourceUris.isEmpty()) return

        scope.launch {
            // The flag is reset on every exit path below: applyMediaToState clears it, the cover
            // branch clears it directly, and so do the zero-success branch and the catch.
            state.update { it?.copy(isDownloadingCover = true) }
            try {
                // Taken once before saving, so every reloaded URI from this import carries the
                // same ?ts value.
                val cacheBustTimestamp = System.currentTimeMillis()
                val type = when (mediaType) {
                    MediaPickerType.COVER -> MediaType.COVER
                    MediaPickerType.SCREENSHOT -> MediaType.SCREENSHOT
                    MediaPickerType.FANART -> MediaType.FANART
                    MediaPickerType.LOGO -> MediaType.LOGO
                    MediaPickerType.VIDEO -> MediaType.VIDEO
                }

                var successCount = 0
                // A failed URI is only left out of the count. The loop goes on, and a partial
                // import still refreshes the section.
                for (sourceUri in sourceUris) {
                    val result = gameMediaRepository.saveMediaFromUri(
                        sourceUri = sourceUri,
                        platformId = currentState.game.platformId,
                        romId = currentState.game.id,
                        mediaType = type
                    )
                    if (result.isSuccess) successCount++
                }

                if (successCount > 0) {
                    if (mediaType == MediaPickerType.COVER) {
                        val (allCovers, effectiveUri) = loadCoversWithCacheBusting(
                            currentState.game.id, currentState.game.platformId, cacheBustTimestamp
                        )
                        appEventBus.tryEmitData(DataEvent.GameUpdated(currentState.game.id, currentState.game.platformId, GameUpdateType.COVER_ART_CHANGED))
                        state.update { it?.copy(game = it.game.copy(effectiveCoverUri = effectiveUri, allCovers = allCovers), isDownloadingCover = false) }
                    } else {
                        val mediaItems = fetchMediaItems(currentState.game.id, currentState.game.platformId, mediaType, cacheBustTimestamp)
                        emitMediaUpdateEvent(currentState.game.id, currentState.game.platformId, mediaType)
                        applyMediaToState(mediaType, mediaItems)
                    }
                } else {
                    state.update { it?.copy(isDownloadingCover = false) }
                }
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (_: Exception) {
                state.update { it?.copy(isDownloadingCover = false) }
            }
        }
    }

    /**
     * Returns false if there is no state or the download fails. The cover is downloaded with
     * forceDownload and saved with forceActive, which should make it the active cover. Unlike the
     * gallery path, this does not touch isDownloadingCover.
     */
    internal suspend fun downloadAndPersistCoverForScrape(imageUrl: String, providerName: String): Boolean {
        val currentState = state.value ?: return false
        val scrapedAt = System.currentTimeMillis()
        val scrapedCoverUri = scrapingRepository.downloadCoverArt(
            imageUrl, currentState.game.platformId, currentState.game.id, forceDownload = true
        ).getOrNull() ?: return false

        scrapingRepository.updateRomCoverArt(
            romId = currentState.game.id, platformId = currentState.game.platformId,
            coverUri = scrapedCoverUri, providerName = providerName, lastScraped = scrapedAt,
            forceActive = true
        )

        val (allCovers, effectiveCoverUri) = loadCoversWithCacheBusting(currentState.game.id, currentState.game.platformId, scrapedAt)
        // If the DAO reports no effective cover, the fresh download is shown instead, with the
        // same timestamp suffix.
        val finalCoverUri = effectiveCoverUri ?: "$scrapedCoverUri?ts=$scrapedAt"
        appEventBus.tryEmitData(DataEvent.GameUpdated(currentState.game.id, currentState.game.platformId, GameUpdateType.COVER_ART_CHANGED))
        state.update { it?.copy(game = it.game.copy(effectiveCoverUri = finalCoverUri, allCovers = allCovers)) }
        return true
    }

    internal suspend fun downloadAndPersistMediaForScrape(mediaType: MediaPickerType, imageUrl: String, providerName: String): Boolean {
        val currentState = state.value ?: return false
        val scrapedAt = System.currentTimeMillis()
        // The return inside onFailure leaves the whole function with false, because the lambda is
        // inline. A COVER type throws here instead.
        downloadSingleNonCoverMedia(mediaType, imageUrl, currentState.game.platformId, currentState.game.id, providerName).onFailure { return false }

        val mediaItems = fetchMediaItems(currentState.game.id, currentState.game.platformId, mediaType, scrapedAt)
        emitMediaUpdateEvent(currentState.game.id, currentState.game.platformId, mediaType)
        applyMediaToState(mediaType, mediaItems)
        return true
    }

    internal suspend fun loadCoversWithCacheBusting(
        romId: String, platformId: String, timestamp: Long = System.currentTimeMillis()
    ): Pair<List<GameMedia>, String?> {
        val allCovers = gameMediaDao.getAllCovers(romId, platformId).map { it.copy(uri = "${it.uri}?ts=$timestamp") }
        val effectiveCover = gameMediaDao.getEffectiveCoverUri(romId, platformId)
        return allCovers to effectiveCover?.let { "${it}?ts=$timestamp" }
    }

    fun deleteCoverArt() {
        val currentState = state.value ?: return
        scope.launch {
            // Clears any earlier error, so only this attempt's failure can be shown.
            state.update { it?.copy(isSaving = true, errorMessage = null) }
            val result = deleteCoverArtUseCase(currentState.game.id, currentState.game.platformId)
            if (result.isSuccess) {
                val (allCovers, effectiveCover) = loadCoversWithCacheBusting(currentState.game.id, currentState.game.platformId)
                appEventBus.tryEmitData(DataEvent.GameUpdated(currentState.game.id, currentState.game.platformId, GameUpdateType.COVER_ART_CHANGED))
                state.update { it?.copy(game = it.game.copy(effectiveCoverUri = effectiveCover, allCovers = allCovers), isSaving = false) }
            }
            // On success exceptionOrNull() is null, so this block only runs on failure and resets
            // isSaving there.
            result.exceptionOrNull()?.let { exception ->
                if (exception is CancellationException) throw exception
                // The message comes from the provided resolver, with the delete-failed string
                // resource as its fallback argument.
                state.update { it?.copy(isSaving = false, errorMessage = resolveScrapeErrorMessage(exception, R.string.game_options_error_delete_cover_failed)) }
            }
        }
    }

    fun setActiveCover(media: GameMedia) {
        val currentState = state.value ?: return
        scope.launch {
            state.update { it?.copy(isSaving = true) }
            try {
                // Marks the chosen row active using the media's own rom and platform ids. The
                // reload that follows uses the ids of the game in state.
                gameMediaDao.setActiveMedia(media.id, media.romId, media.platformId, MediaType.COVER)
                val (allCovers, activeCoverUri) = loadCoversWithCacheBusting(currentState.game.id, currentState.game.platformId)
                appEventBus.tryEmitData(DataEvent.GameUpdated(currentState.game.id, currentState.game.platformId, GameUpdateType.COVER_ART_CHANGED))
                state.update { it?.copy(game = it.game.copy(effectiveCoverUri = activeCoverUri, allCovers = allCovers), isSaving = false) }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                state.update { it?.copy(isSaving = false, errorMessage = resolveScrapeErrorMessage(e, R.string.game_options_error_set_cover_failed)) }
            }
        }
    }

    fun toggleMediaEditMode() {
        // Entering edit mode keeps any current selection; leaving it clears the selection. So
        // editing=false with {a} becomes editing=true with {a}, and editing=true with {a} becomes
        // editing=false with {}.
        state.update { it?.copy(isEditingMedia = !it.isEditingMedia, selectedMediaIds = if (it.isEditingMedia.not()) it.selectedMediaIds else emptySet()) }
    }

    fun toggleEditMediaSelection(mediaId: String) {
        // Adds the id if it is absent and removes it if present. Calling this twice restores the
        // original set.
        state.update { it?.copy(selectedMediaIds = if (it.selectedMediaIds.contains(mediaId)) it.selectedMediaIds - mediaId else it.selectedMediaIds + mediaId) }
    }

    fun selectAllMediaInSection(mediaType: MediaPickerType) {
        state.update { current ->
            current ?: return@update null
            val mediaList = when (mediaType) {
                MediaPickerType.SCREENSHOT -> current.screenshots
                MediaPickerType.FANART -> current.fanart
                MediaPickerType.LOGO -> current.logos
                MediaPickerType.VIDEO -> current.videos
                else -> emptyList()
            }
            // Items from the external folder source can never be bulk-selected. The ids are added
            // to the existing selection, so other sections stay selected, and COVER adds nothing.
            val safeIds = mediaList.filter { it.source != MediaSource.EXTERNAL_FOLDER }.map { it.id }
            current.copy(selectedMediaIds = current.selectedMediaIds + safeIds)
        }
    }

    fun clearEditMediaSelection() {
        state.update { it?.copy(selectedMediaIds = emptySet()) }
    }

    fun deleteSelectedMedia() {
        val currentState = state.value ?: return
        // The ids and flags come from this snapshot. Selections made after this call are not part
        // of this delete.
        val idsToDelete = currentState.selectedMediaIds
        if (idsToDelete.isEmpty()) return

        // Determine whether the selection touches logos or covers, which need extra refresh events
        val logoIds = currentState.logos.map { it.id }.toSet()
        val deletesLogo = idsToDelete.any { it in logoIds }
        val coverIds = currentState.game.allCovers.map { it.id }.toSet()
        val deletesCover = idsToDelete.any { it in coverIds }

        scope.launch {
            // The work goes to the suspend overload with the same name, using named arguments.
            deleteSelectedMedia(
                isLogos = deletesLogo,
                optionsState = currentState,
                isCovers = deletesCover,
                selected = idsToDelete,
            )
        }
    }

    /**
     * Holds the refreshed lists for each section. coverUpdate has the same (covers, effective URI)
     * shape that loadCoversWithCacheBusting returns.
     */
    internal data class DeleteSelectedMediaResult(
        val screenshots: List<MediaItem>,
        val fanart: List<MediaItem>,
        val logos: List<MediaItem>,
        val videos: List<MediaItem>,
        val coverUpdate: Pair<List<GameMedia>, String?>?
    )

    fun requestDeleteMedia(mediaId: String, mediaType: MediaPickerType) {
        /**
         * Only records the pending item. Nothing is deleted until confirmDeleteMedia runs, and
         * cancelDeleteMedia drops the record.
         */
        state.update { it?.copy(mediaToDelete = MediaDeleteInfo(mediaId, mediaType)) }
    }

    fun cancelDeleteMedia() {
        state.update { it?.copy(mediaToDelete = null) }
    }

    fun confirmDeleteMedia() {
        val currentState = state.value ?: return
        // Does nothing unless a delete is pending.
        val mediaToDelete = currentState.mediaToDelete ?: return
        scope.launch {
            // A confirmed single delete is a selection of that one item.
            deleteSelectedMedia(
                isLogos = mediaToDelete.mediaType == MediaPickerType.LOGO,
                optionsState = currentState,
                isCovers = mediaToDelete.mediaType == MediaPickerType.COVER,
                selected = setOf(mediaToDelete.mediaId),
            )
            // Cleared only after the delete call returns, so the pending item stays set while the
            // delete is running.
            state.update { it?.copy(mediaToDelete = null) }
        }
    }

    fun setFavoriteMedia(mediaId: String, mediaType: MediaPickerType) {
        val currentState = state.value ?: return
        // Non-favoritable types are dropped before any coroutine starts.
        if (mediaType !in FAVORITABLE_MEDIA_PICKER_TYPES) return
        scope.launch {
            applyFavoriteMedia(mediaType, mediaId, currentState)
        }
    }

    /**
     * Uses the formatting overload only when arguments are given; otherwise it reads the plain
     * string.
     */
    private fun string(resId: Int, vararg args: Any): String =
        if (args.isNotEmpty()) context.getString(resId, *args) else context.getString(resId)

    private suspend fun fetchMediaItems(
        romId: String, platformId: String, mediaType: MediaPickerType, cacheBustTimestamp: Long
    ): List<MediaItem> {
        // Screenshots use their own DAO query. The other types go through the generic query by
        // type.
        val entities = when (mediaType) {
            MediaPickerType.SCREENSHOT -> gameMediaDao.getScreenshots(romId, platformId)
            MediaPickerType.FANART -> gameMediaDao.getMediaByType(romId, platformId, MediaType.FANART)
            MediaPickerType.LOGO -> gameMediaDao.getMediaByType(romId, platformId, MediaType.LOGO)
            MediaPickerType.VIDEO -> gameMediaDao.getMediaByType(romId, platformId, MediaType.VIDEO)
            // error throws IllegalStateException, so callers must send covers through the
            // cover-specific path.
            MediaPickerType.COVER -> error("Use loadCoversWithCacheBusting for covers")
        }
        // Each item keeps its id, active flag and source, and gets the caller's timestamp added to
        // its URI.
        return entities.map { MediaItem(it.id, "${it.uri}?ts=$cacheBustTimestamp", it.isActive, it.source) }
    }

    private fun applyMediaToState(
        mediaType: MediaPickerType, mediaItems: List<MediaItem>, extraStateUpdate: (GameOptionsUiState) -> GameOptionsUiState = { it }
    ) {
        state.update { current ->
            if (current == null) null
            else {
                val updated = when (mediaType) {
                    MediaPickerType.SCREENSHOT -> current.copy(screenshots = mediaItems)
                    MediaPickerType.FANART -> current.copy(fanart = mediaItems)
                    MediaPickerType.LOGO -> current.copy(logos = mediaItems)
                    MediaPickerType.VIDEO -> current.copy(videos = mediaItems)
                    MediaPickerType.COVER -> error("Use dedicated cover update")
                }
                // Clearing isDownloadingCover here is what ends the busy state for non-cover
                // gallery imports and scrapes.
                extraStateUpdate(updated.copy(isDownloadingCover = false))
            }
        }
    }

    private fun emitMediaUpdateEvent(romId: String, platformId: String, mediaType: MediaPickerType) {
        // Only logo and cover changes are published. Screenshots, fanart and videos return without
        // emitting an event.
        val updateType = when (mediaType) {
            MediaPickerType.LOGO -> GameUpdateType.LOGO_CHANGED
            MediaPickerType.COVER -> GameUpdateType.COVER_ART_CHANGED
            else -> return
        }
        appEventBus.tryEmitData(DataEvent.GameUpdated(romId, platformId, updateType))
    }

    private suspend fun downloadSingleNonCoverMedia(
        mediaType: MediaPickerType, imageUrl: String, platformId: String, romId: String, providerName: String
    ): Result<String?> {
        // Each non-cover type goes to its own repository download. The Result is passed through
        // unchanged so the caller can inspect a failure.
        return when (mediaType) {
            MediaPickerType.SCREENSHOT -> scrapingRepository.downloadSingleScreenshot(imageUrl, platformId, romId, providerName)
            MediaPickerType.FANART -> scrapingRepository.downloadSingleFanart(imageUrl, platformId, romId, providerName)
            MediaPickerType.LOGO -> scrapingRepository.downloadSingleLogo(imageUrl, platformId, romId, providerName)
            MediaPickerType.VIDEO -> scrapingRepository.downloadSingleVideo(imageUrl, platformId, romId, providerName)
            // Like the other COVER branches, this throws instead of downloading.
            MediaPickerType.COVER -> error("Use dedicated cover download")
        }
    }
}
