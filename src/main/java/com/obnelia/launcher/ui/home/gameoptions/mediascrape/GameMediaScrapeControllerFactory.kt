/*
 * Builds media scrape controllers and turns provider responses into GameMediaCandidate lists.
 * create puts the four injected providers into an id-keyed map and hands it to
 * GameMediaScrapeController with settings, cover-window and CRC lookups as function references,
 * plus fetchGameMediaCandidates as the fetch function. That dispatcher picks one fetcher per
 * picker type. Each fetcher branches on the provider's concrete class, calls the matching provider
 * methods and converts the results with asCandidate or asCandidates, tagging each with provider
 * id, name and row category. Every conversion except the video one decides hasRealDimensions
 * through gameMediaDimensionsAreReal.
 */
package com.obnelia.launcher.ui.home.gameoptions.mediascrape

import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.data.scraping.provider.CoverArtProvider
import com.obnelia.launcher.data.scraping.provider.IgdbProvider
import com.obnelia.launcher.data.scraping.provider.ScreenScraperProvider
import com.obnelia.launcher.data.scraping.provider.SteamGridDbProvider
import com.obnelia.launcher.data.scraping.provider.TheGamesDbProvider
import com.obnelia.launcher.domain.usecase.ResolvePlatformCoverWindowUseCase
import com.obnelia.launcher.ui.home.mediascrape.ImageSizeMemo
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import com.obnelia.launcher.data.repositories.ScrapingRepository
import com.obnelia.launcher.data.scraping.provider.CoverImage
import com.obnelia.launcher.data.scraping.provider.FanartMedia
import com.obnelia.launcher.data.scraping.provider.LogoMedia
import com.obnelia.launcher.data.scraping.provider.ScreenshotMedia
import com.obnelia.launcher.data.scraping.provider.VideoMedia
import com.obnelia.launcher.ui.home.gameoptions.MediaPickerType
import com.obnelia.launcher.ui.home.viewmodels.preferredVideoVariants

/**
 * As a singleton, one factory holds one instance of each provider and of imageSizeMemo, so every
 * controller it creates shares those objects.
 */
@Singleton
class GameMediaScrapeControllerFactory @Inject constructor(
    private val scrapingSettingsRepository: ScrapingSettingsRepository,
    private val romRepository: RomRepository,
    private val resolvePlatformCoverWindow: ResolvePlatformCoverWindowUseCase,
    private val steamGridDbProvider: SteamGridDbProvider,
    private val screenScraperProvider: ScreenScraperProvider,
    private val theGamesDbProvider: TheGamesDbProvider,
    private val igdbProvider: IgdbProvider,
    private val imageSizeMemo: ImageSizeMemo,
) {
    /**
     * Build a controller wired to the given host, with the providers keyed by their ids.
     */
    fun create(
        scope: CoroutineScope,
        host: GameMediaScrapeController.Host,
    ): GameMediaScrapeController {
        // A new map is built on each create call, and its keys are the same id strings that
        // gameMediaRowCategoriesFor switches on.
        val providers: Map<String, CoverArtProvider> = mapOf(
            "steamgriddb" to steamGridDbProvider,
            "screenscraper" to screenScraperProvider,
            "thegamesdb" to theGamesDbProvider,
            "igdb" to igdbProvider,
        )
        // The repositories and use case are not handed over, only bound function references to
        // single methods on them, so the controller reaches them through those functions alone.
        return GameMediaScrapeController(
            scope = scope,
            providersMap = providers,
            getProviderOrder = scrapingSettingsRepository::getProviderOrder,
            isServiceEnabled = scrapingSettingsRepository::isServiceEnabled,
            resolveCoverWindow = resolvePlatformCoverWindow::forPlatformId,
            computeRomCrc32 = romRepository::computeAndCacheCrc32,
            fetchCandidates = ::fetchGameMediaCandidates,
            host = host,
            imageSizeMemo = imageSizeMemo,
        )
    }
}

/**
 * Fetches provider media and adapts it into [GameMediaCandidate]s. Per-provider branching stays
 * in this layer; callers only receive candidates grouped by [GameMediaRowCategory].
 *
 * Only ScreenScraper supplies videos, and those are limited to 64 MiB.
 */

private const val VIDEO_THUMB_WIDTH = 640

/**
 * Paired with VIDEO_THUMB_WIDTH to give every video candidate a fixed 16:9 size (640 / 360 = 16 /
 * 9).
 */
private const val VIDEO_THUMB_HEIGHT = 360

/**
 * The when has no else branch, so adding a MediaPickerType value stops compiling until a fetcher
 * is chosen for it.
 */
internal suspend fun fetchGameMediaCandidates(
    provider: CoverArtProvider,
    gameId: String,
    windowType: MediaPickerType,
): List<GameMediaCandidate> =
    when (windowType) {
        MediaPickerType.COVER -> fetchCoverCandidates(provider, gameId)
        MediaPickerType.SCREENSHOT -> fetchScreenshotCandidates(provider, gameId)
        MediaPickerType.FANART -> fetchFanartCandidates(provider, gameId)
        MediaPickerType.LOGO -> fetchLogoCandidates(provider, gameId)
        MediaPickerType.VIDEO -> fetchVideoCandidates(provider, gameId)
    }

/**
 * ScreenScraperProvider gets four requests run in turn, appended in row order PRIMARY, BOX_3D,
 * PHYSICAL_MEDIA, MIX. If any of them throws, the partly built list is dropped. Any other provider
 * makes one getImages call with a null second argument and fills only PRIMARY.
 */
private suspend fun fetchCoverCandidates(
    provider: CoverArtProvider,
    gameId: String,
): List<GameMediaCandidate> = buildList {
    if (provider is ScreenScraperProvider) {
        addAll(provider.getFrontBoxCovers(gameId).asCandidates(provider, GameMediaRowCategory.PRIMARY))
        addAll(provider.getBox3dBoxes(gameId).asCandidates(provider, GameMediaRowCategory.BOX_3D))
        addAll(provider.getPhysicalMedia(gameId).asCandidates(provider, GameMediaRowCategory.PHYSICAL_MEDIA))
        addAll(provider.getMixes(gameId).asCandidates(provider, GameMediaRowCategory.MIX))
    } else {
        addAll(provider.getImages(gameId, null).asCandidates(provider, GameMediaRowCategory.PRIMARY))
    }
}

/**
 * ScreenScraperProvider returns ScreenshotMedia items that are converted one at a time, while the
 * other two return CoverImage lists that are converted in bulk. SteamGridDbProvider falls to else
 * and gets an empty list.
 */
private suspend fun fetchScreenshotCandidates(
    provider: CoverArtProvider,
    gameId: String,
): List<GameMediaCandidate> =
    when (provider) {
        is ScreenScraperProvider ->
            provider.getScreenshots(gameId).map { it.asCandidate(provider, GameMediaRowCategory.PRIMARY) }
        is TheGamesDbProvider ->
            provider.getScreenshots(gameId).asCandidates(provider, GameMediaRowCategory.PRIMARY)
        is IgdbProvider ->
            provider.getScreenshots(gameId).asCandidates(provider, GameMediaRowCategory.PRIMARY)
        else -> emptyList()
    }

/**
 * SteamGridDbProvider fanart lands in HERO instead of PRIMARY. TheGamesDbProvider makes two
 * requests whose results are joined with fanart first and banners after.
 */
private suspend fun fetchFanartCandidates(
    provider: CoverArtProvider,
    gameId: String,
): List<GameMediaCandidate> =
    when (provider) {
        is ScreenScraperProvider ->
            provider.getFanart(gameId).map { it.asCandidate(provider, GameMediaRowCategory.PRIMARY) }
        is SteamGridDbProvider ->
            provider.getFanart(gameId).map { it.asCandidate(provider, GameMediaRowCategory.HERO) }
        is TheGamesDbProvider ->
            provider.getFanartImages(gameId).asCandidates(provider, GameMediaRowCategory.PRIMARY) +
                provider.getBanners(gameId).asCandidates(provider, GameMediaRowCategory.BANNER)
        is IgdbProvider ->
            provider.getArtworks(gameId).asCandidates(provider, GameMediaRowCategory.PRIMARY)
        else -> emptyList()
    }

/**
 * getMixes is called here as well as for covers, so ScreenScraperProvider mixes appear under MIX
 * in both pickers. IgdbProvider has no branch and gets an empty list.
 */
private suspend fun fetchLogoCandidates(
    provider: CoverArtProvider,
    gameId: String,
): List<GameMediaCandidate> =
    when (provider) {
        is ScreenScraperProvider ->
            provider.getLogos(gameId).map { it.asCandidate(provider, GameMediaRowCategory.PRIMARY) } +
                provider.getMixes(gameId).asCandidates(provider, GameMediaRowCategory.MIX)
        is SteamGridDbProvider ->
            provider.getLogos(gameId).map { it.asCandidate(provider, GameMediaRowCategory.PRIMARY) }
        is TheGamesDbProvider ->
            provider.getClearLogos(gameId).asCandidates(provider, GameMediaRowCategory.PRIMARY)
        else -> emptyList()
    }

private suspend fun fetchVideoCandidates(
    provider: CoverArtProvider,
    gameId: String,
): List<GameMediaCandidate> {
    // No provider call is made for other providers. The cap passed below is 64 × 1024 × 1024 =
    // 67_108_864 bytes.
    if (provider !is ScreenScraperProvider) return emptyList()

    // 64 MiB size cap
    val rawVideos = ScrapingRepository.filterVideosWithinSizeCap(
        provider.getVideos(gameId),
        67_108_864L,
    )
    // Size filtering runs first, and preferredVideoVariants only sees videos already within the
    // cap.
    val videos = preferredVideoVariants(rawVideos)
    return videos.map { it.asCandidate(provider) }
}

/**
 * Converts one to one and keeps each image's thumbnailUrl. Example: a 600×900 image with
 * isAspectRatioEstimated false but dimensionsDescribeUrl false is still marked not real.
 */
fun List<CoverImage>.asCandidates(
    provider: CoverArtProvider,
    category: GameMediaRowCategory,
): List<GameMediaCandidate> =
    map { image ->
        GameMediaCandidate(
            url = image.url,
            thumbnailUrl = image.thumbnailUrl,
            width = image.width,
            height = image.height,
            providerId = provider.providerId,
            providerName = provider.providerName,
            category = category,
            hasRealDimensions = gameMediaDimensionsAreReal(
                isAspectRatioEstimated = image.isAspectRatioEstimated,
                dimensionsDescribeUrl = image.dimensionsDescribeUrl,
                width = image.width,
                height = image.height,
            ),
        )
    }

/**
 * thumbnailUrl is null, and dimensionsDescribeUrl is fixed to true, so only the estimate flag and
 * positive sizes decide hasRealDimensions.
 */
fun ScreenshotMedia.asCandidate(provider: CoverArtProvider, category: GameMediaRowCategory) =
    GameMediaCandidate(
        url = url,
        thumbnailUrl = null,
        width = width,
        height = height,
        providerId = provider.providerId,
        providerName = provider.providerName,
        category = category,
        hasRealDimensions = gameMediaDimensionsAreReal(isAspectRatioEstimated, true, width, height),
    )

/**
 * Same mapping as for screenshots, with the category given by the caller, such as HERO for
 * SteamGridDbProvider.
 */
fun FanartMedia.asCandidate(provider: CoverArtProvider, category: GameMediaRowCategory) =
    GameMediaCandidate(
        url = url,
        thumbnailUrl = null,
        width = width,
        height = height,
        providerId = provider.providerId,
        providerName = provider.providerName,
        category = category,
        hasRealDimensions = gameMediaDimensionsAreReal(isAspectRatioEstimated, true, width, height),
    )

fun LogoMedia.asCandidate(provider: CoverArtProvider, category: GameMediaRowCategory) =
    GameMediaCandidate(
        url = url,
        thumbnailUrl = null,
        width = width,
        height = height,
        providerId = provider.providerId,
        providerName = provider.providerName,
        category = category,
        hasRealDimensions = gameMediaDimensionsAreReal(isAspectRatioEstimated, true, width, height),
    )

/**
 * There is no category parameter, so every video becomes PRIMARY. hasRealDimensions is always
 * false, which keeps the fixed 640×360 from counting as the video's real size.
 */
fun VideoMedia.asCandidate(provider: CoverArtProvider) =
    GameMediaCandidate(
        url = url,
        thumbnailUrl = null,
        width = VIDEO_THUMB_WIDTH,
        height = VIDEO_THUMB_HEIGHT,
        providerId = provider.providerId,
        providerName = provider.providerName,
        category = GameMediaRowCategory.PRIMARY,
        hasRealDimensions = false,
    )

/**
 * All four conditions must hold. Example: not estimated, describing the url, 1920×1080 gives true,
 * while the same with height 0 or any negative side gives false.
 */
internal fun gameMediaDimensionsAreReal(
    isAspectRatioEstimated: Boolean,
    dimensionsDescribeUrl: Boolean,
    width: Int,
    height: Int,
): Boolean =
    !isAspectRatioEstimated && dimensionsDescribeUrl && width > 0 && height > 0
