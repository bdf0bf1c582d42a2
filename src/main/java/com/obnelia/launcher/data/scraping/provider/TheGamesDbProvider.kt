/*
 * Fetches game cover art, screenshots and other artwork plus platform-level media from TheGamesDB
 * through the injected API client, and maps the responses into CoverImage and PlatformMediaResult
 * values. Game lookups pass each successful response through cacheImagesFromResponse, which fills
 * five gameId-keyed caches (boxart, fanart, banner, clear logo, screenshots). A later getImages or
 * media getter for a game already seen in a search can then answer without a request. Exceptions
 * that ScrapeErrorClassifier.rethrowIfRequestFailure rethrows propagate from game lookups, others
 * end as an empty or null result, and cancellation is always rethrown.
 */
package com.obnelia.launcher.data.scraping.provider

import com.obnelia.launcher.data.roms.RomNameCleaner
import com.obnelia.launcher.data.scraping.TheGamesDbPlatformIds
import com.obnelia.launcher.data.scraping.api.TheGamesDbApi
import com.obnelia.launcher.data.scraping.models.TheGamesDbBoxart
import com.obnelia.launcher.data.scraping.models.TheGamesDbBoxartInclude
import com.obnelia.launcher.data.scraping.models.TheGamesDbGameImage
import com.obnelia.launcher.data.scraping.models.TheGamesDbImageInclude
import com.obnelia.launcher.data.scraping.models.TheGamesDbInclude
import com.obnelia.launcher.data.scraping.models.TheGamesDbPlatformImagesResponse
import com.obnelia.launcher.data.scraping.models.TheGamesDbResponse
import com.obnelia.launcher.data.scraping.retry.ScrapeErrorClassifier
import com.obnelia.launcher.data.scraping.util.BestMatchSelector
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject

/**
 * Serves two roles with one client and key; the platform-media path never reads or writes the game
 * caches.
 */
class TheGamesDbProvider @Inject constructor(
    private val api: TheGamesDbApi
) : CoverArtProvider, PlatformMediaProvider {

    override val providerId = "thegamesdb"
    override val providerName = "TheGamesDB"
    /**
     * Every lookup checks this first, so when it is false no request is made and callers get an
     * empty list, null or Unsupported.
     */
    override fun isConfigured() = apiKey.isNotBlank()
    /**
     * These are 2:3, 1:1, 4:3 and 16:9; the getter builds a new list on each access.
     */
    override val supportedAspectRatios: List<Float>
        get() = listOf(0.6666667f, 1f, 1.3333334f, 1.7777778f)

    private val apiKey = "YOUR_THEGAMESDB_API_KEY"

    // Cache of gameId → boxart CoverImages (populated from response includes)
    private val imageCache = ConcurrentHashMap<String, List<CoverImage>>()

    // Caches of gameId → media CoverImages, populated from response includes
    private val fanartCache = ConcurrentHashMap<String, List<CoverImage>>()
    private val bannerCache = ConcurrentHashMap<String, List<CoverImage>>()
    /**
     * Holds screenshots merged with title screens as built by mapScreenshots. In all five caches
     * only non-empty lists are stored, so an absent key means no images of that kind have been
     * cached for the game.
     */
    private val screenshotCache = ConcurrentHashMap<String, List<CoverImage>>()
    private val clearLogoCache = ConcurrentHashMap<String, List<CoverImage>>()

    override suspend fun searchGame(query: String): List<GameSearchResult> {
        if (!isConfigured()) return emptyList()

        return try {
            // No platform filter is sent here, unlike findGame.
            val response = api.searchByName(apiKey = apiKey, name = query)
            if (response.code == 200 && response.data?.games != null) {
                // Caching runs before mapping so that images carried by a search are already
                // stored when getImages or a media getter asks for one of these games.
                cacheImagesFromResponse(response)
                response.data.games.map { game ->
                    GameSearchResult(
                        id = game.id.toString(),
                        name = game.gameTitle,
                        verified = true
                    )
                }
            } else {
                emptyList()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ScrapeErrorClassifier.rethrowIfRequestFailure(e)
            emptyList()
        }
    }

    override suspend fun getImages(gameId: String, aspectRatio: Float?): List<CoverImage> {
        if (!isConfigured()) return emptyList()

        // A hit returns the list stored by any earlier search or fetch, whatever aspectRatio is
        // passed.
        imageCache[gameId]?.let { cached ->
            return cached
        }

        return try {
            // Only boxart is requested, yet the caching call still walks every include present in
            // the response.
            val response = api.getGameById(apiKey = apiKey, id = gameId, include = "boxart")
            if (response.code == 200 && response.data?.games?.isNotEmpty() == true) {
                cacheImagesFromResponse(response)
                // This return leaves getImages itself with an empty list when the response carries
                // no boxart include.
                val boxart = response.include?.boxart ?: return emptyList()
                // Boxart data is keyed by the game id as a decimal string, the same form
                // searchByName results produce via game.id.toString().
                val gameBoxart = boxart.data?.get(gameId) ?: emptyList()
                // Converted directly rather than read back from imageCache, which gives the same
                // list when it is non-empty.
                convertBoxartToImages(gameBoxart, boxart.baseUrl.original)
            } else {
                emptyList()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ScrapeErrorClassifier.rethrowIfRequestFailure(e)
            emptyList()
        }
    }

    suspend fun getScreenshots(gameId: String): List<CoverImage> =
        cachedMedia(gameId, screenshotCache)

    suspend fun getFanartImages(gameId: String): List<CoverImage> =
        cachedMedia(gameId, fanartCache)

    suspend fun getBanners(gameId: String): List<CoverImage> =
        cachedMedia(gameId, bannerCache)

    suspend fun getClearLogos(gameId: String): List<CoverImage> =
        cachedMedia(gameId, clearLogoCache)

    /**
     * Checks the given cache, otherwise fetches the game and reads the same cache back after
     * cacheImagesFromResponse has filled it from the response.
     */
    private suspend fun cachedMedia(
        gameId: String,
        cache: ConcurrentHashMap<String, List<CoverImage>>
    ): List<CoverImage> {
        if (!isConfigured()) return emptyList()

        cache[gameId]?.let { return it }

        return try {
            // No include is requested, so the result holds only what the response's includes
            // carry.
            val response = api.getGameById(apiKey = apiKey, id = gameId)
            if (response.code == 200 && response.data?.games?.isNotEmpty() == true) {
                cacheImagesFromResponse(response)
            }
            // Since empty lists are never stored, a game with no images of this kind triggers a
            // fresh request on every call.
            cache[gameId] ?: emptyList()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ScrapeErrorClassifier.rethrowIfRequestFailure(e)
            emptyList()
        }
    }

    internal fun mapImages(include: TheGamesDbImageInclude?, gameId: String): List<CoverImage> {
        if (include == null) return emptyList()
        // Returns an empty list when the include has no data or no entry for gameId; every image
        // shares the include's original base URL.
        return include.data?.get(gameId)?.map { it.toCoverImage(include.baseUrl.original) } ?: emptyList()
    }

    // Screenshots first, then title screens, skipping duplicate filenames
    internal fun mapScreenshots(include: TheGamesDbInclude?, gameId: String): List<CoverImage> {
        if (include == null) return emptyList()
        // Example: screenshots a.jpg and b.jpg plus title screens b.jpg and c.jpg give a, b, c,
        // with b keeping the screenshot base URL.
        val screenshots = mutableListOf<CoverImage>()
        // Holds filenames, not image ids, so the same file listed under both kinds appears once.
        val seenIds = mutableSetOf<String>()

        include.screenshot?.let { screenshot ->
            screenshot.data?.get(gameId)?.forEach { img ->
                if (seenIds.add(img.filename)) {
                    screenshots.add(img.toCoverImage(screenshot.baseUrl.original))
                }
            }
        }

        include.titlescreen?.let { titlescreen ->
            titlescreen.data?.get(gameId)?.forEach { img ->
                if (seenIds.add(img.filename)) {
                    // Title screens are built with their own include's base URL, which may differ
                    // from the screenshot one.
                    screenshots.add(img.toCoverImage(titlescreen.baseUrl.original))
                }
            }
        }

        return screenshots
    }

    /**
     * Missing dimensions become 0 and set isAspectRatioEstimated. aspectRatio is always left at 0f.
     */
    private fun TheGamesDbGameImage.toCoverImage(baseUrl: String) = CoverImage(
        id = id.toString(),
        url = baseUrl + filename,
        thumbnailUrl = baseUrl + filename,
        width = widthOrNull() ?: 0,
        height = heightOrNull() ?: 0,
        aspectRatio = 0f,
        isAspectRatioEstimated = widthOrNull() == null || heightOrNull() == null,
        dimensionsDescribeUrl = true,
        userSelectedFormat = false,
        style = type,
        notes = "resolution: $resolution"
    )

    override fun supportsPlatformMedia(platformInternalName: String) =
        TheGamesDbPlatformIds.isSupported(platformInternalName)

    override suspend fun getPlatformMedia(
        platformInternalName: String,
        displayName: String
    ): PlatformMediaFetchResult {
        // An unsupported platform yields Unsupported before the key is checked, so both cases look
        // the same to callers.
        val platformId = TheGamesDbPlatformIds.getPlatformId(platformInternalName)
            ?: return PlatformMediaFetchResult.Unsupported
        if (!isConfigured()) return PlatformMediaFetchResult.Unsupported

        return fetchPlatformMedia(platformId)
    }

    /**
     * Unlike game lookups, every non-cancellation exception becomes Error carrying that exception;
     * a non-200 code becomes Error with no cause.
     */
    internal suspend fun fetchPlatformMedia(platformId: Int): PlatformMediaFetchResult {
        return try {
            val response = api.getPlatformImages(apiKey = apiKey, platformsId = platformId.toString())
            if (response.code != 200) return PlatformMediaFetchResult.Error()

            PlatformMediaFetchResult.Success(mapPlatformImages(response, platformId))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            PlatformMediaFetchResult.Error(e)
        }
    }

    internal fun mapPlatformImages(
        response: TheGamesDbPlatformImagesResponse,
        platformId: Int
    ): List<PlatformMediaResult> {
        // A missing data block or base URL yields an empty list, which the caller wraps as
        // Success, not Error.
        val data = response.data ?: return emptyList()
        val baseUrl = data.baseUrl ?: return emptyList()
        // Images are keyed by platform id as a string; the full-size URL joins the original base
        // with the filename and the thumbnail joins the thumb base with it.
        return data.images?.get(platformId.toString())?.map { image ->
            PlatformMediaResult(
                url = baseUrl.original + image.filename,
                thumbnailUrl = baseUrl.thumb + image.filename,
                category = platformCategoryFor(image.type),
                providerId = providerId,
                providerName = providerName,
                width = image.widthOrNull(),
                height = image.heightOrNull()
            )
        } ?: emptyList()
    }

    // Populate all internal caches from a single API response
    private fun cacheImagesFromResponse(response: TheGamesDbResponse) {
        // A response without includes leaves every cache untouched.
        val include = response.include ?: return
        // One failure stops the remaining steps while keeping entries already written; a failure
        // in the banner step leaves boxart and fanart cached but no clear logos or screenshots.
        try {
            cacheBoxart(include.boxart)
            cacheKind(include.fanart, fanartCache)
            cacheKind(include.banner, bannerCache)
            cacheKind(include.clearlogo, clearLogoCache)
            cacheScreenshots(include)
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            // Caching is best-effort; failures are ignored.
        }
    }

    private fun cacheBoxart(boxartInclude: TheGamesDbBoxartInclude?) {
        if (boxartInclude == null) return
        val baseUrl = boxartInclude.baseUrl.original

        boxartInclude.data?.forEach { (gameId, boxartList) ->
            val images = convertBoxartToImages(boxartList, baseUrl)
            // An existing entry for the same game is replaced, so the latest response wins.
            if (images.isNotEmpty()) imageCache[gameId] = images
        }
    }

    // Shared by fanart, banner, and clearlogo caches
    private fun cacheKind(
        include: TheGamesDbImageInclude?,
        cache: ConcurrentHashMap<String, List<CoverImage>>
    ) {
        if (include == null) return
        // Each key is looked up again by mapImages, so a key whose list is empty stores nothing.
        include.data?.keys?.forEach { gameId ->
            val images = mapImages(include, gameId)
            if (images.isNotEmpty()) cache[gameId] = images
        }
    }

    private fun cacheScreenshots(include: TheGamesDbInclude) {
        // Uses the union of both kinds' keys so a game with only title screens still gets an
        // entry.
        val allGameIds = mutableSetOf<String>()
        include.screenshot?.data?.keys?.let { allGameIds.addAll(it) }
        include.titlescreen?.data?.keys?.let { allGameIds.addAll(it) }

        allGameIds.forEach { gameId ->
            val screenshots = mapScreenshots(include, gameId)
            if (screenshots.isNotEmpty()) screenshotCache[gameId] = screenshots
        }
    }

    override suspend fun findGame(context: RomSearchContext): GameSearchResult? {
        if (!isConfigured()) return null

        // A non-null customName wins even when blank, in which case the next check returns null
        // without a request.
        val searchName = context.customName ?: RomNameCleaner.getScrapingName(context.displayName)
        if (searchName.isBlank()) return null

        // May be null for unknown platforms; it is passed through as the search's platform filter.
        val platformId = TheGamesDbPlatformIds.getPlatformId(context.platformInternalName)

        return try {
            val response = api.searchByName(apiKey = apiKey, name = searchName, platformsId = platformId)
            // A non-200 code returns null without caching anything.
            if (response.code != 200) return null

            // Caches before checking the games list, so includes are stored even when no games
            // come back.
            cacheImagesFromResponse(response)

            val games = response.data?.games
            if (games.isNullOrEmpty()) return null

            val results = games.map { game ->
                GameSearchResult(
                    id = game.id.toString(),
                    name = game.gameTitle,
                    verified = true
                )
            }

            // The choice among all results is left to BestMatchSelector with the cleaned search
            // name.
            BestMatchSelector.selectBest(results, searchName)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ScrapeErrorClassifier.rethrowIfRequestFailure(e)
            null
        }
    }

    /**
     * Unlike findGame, takes the first returned game rather than a selected best match, and fills
     * no caches.
     */
    suspend fun findGameWithImages(context: RomSearchContext): Pair<GameSearchResult, List<CoverImage>>? {
        if (!isConfigured()) return null

        val searchName = context.customName ?: RomNameCleaner.getScrapingName(context.displayName)
        if (searchName.isBlank()) return null

        val platformId = TheGamesDbPlatformIds.getPlatformId(context.platformInternalName)

        return try {
            val response = api.searchByName(apiKey = apiKey, name = searchName, platformsId = platformId)
            if (response.code == 200 && response.data?.games?.isNotEmpty() == true) {
                val firstGame = response.data.games.first()
                // A response without a boxart include still yields the game, paired with an empty
                // image list.
                val boxartInclude = response.include?.boxart ?: return GameSearchResult(
                    id = firstGame.id.toString(),
                    name = firstGame.gameTitle,
                    verified = true
                ) to emptyList()

                // Game ids with no boxart entry give an empty list after conversion.
                val gameBoxart = boxartInclude.data?.get(firstGame.id.toString()) ?: emptyList()
                val images = convertBoxartToImages(gameBoxart, boxartInclude.baseUrl.original)

                GameSearchResult(
                    id = firstGame.id.toString(),
                    name = firstGame.gameTitle,
                    verified = true
                ) to images
            } else null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Request failures propagate to the caller; any other exception ends as null here.
            ScrapeErrorClassifier.rethrowIfRequestFailure(e)
            null
        }
    }

    // Prefers front covers; falls back to all sides, ordered front/back/other then by area
    internal fun convertBoxartToImages(
        boxartList: List<TheGamesDbBoxart>,
        baseUrl: String
    ): List<CoverImage> {
        // Example: fronts 600x900 and 1000x1500 plus a back give only the fronts, largest area
        // first, 1000x1500 then 600x900; with no front, backs come before other sides, each group
        // ordered by area.
        return boxartList
            .filter { it.side.equals("front", ignoreCase = true) }
            .ifEmpty { boxartList }
            .sortedWith(
                compareBy<TheGamesDbBoxart> {
                    // Lowercasing matches the case-insensitive filter, so "Front" ranks as a
                    // front.
                    when (it.side.lowercase()) {
                        "front" -> 0
                        "back" -> 1
                        else -> 2
                    }
                }.thenByDescending { it.width * it.height }
            )
            .map { boxart ->
                CoverImage(
                    id = boxart.id.toString(),
                    url = baseUrl + boxart.filename,
                    thumbnailUrl = baseUrl + boxart.filename,
                    width = boxart.width,
                    height = boxart.height,
                    aspectRatio = 0f,
                    isAspectRatioEstimated = boxart.widthOrNull() == null || boxart.heightOrNull() == null,
                    dimensionsDescribeUrl = true,
                    userSelectedFormat = false,
                    style = boxart.side,
                    notes = "resolution: ${boxart.resolution}"
                )
            }
    }

    companion object {
        /**
         * Matching ignores case, so "Fanart" maps to FANART, while any type not listed, such as
         * "clearlogo", becomes OTHER.
         */
        internal fun platformCategoryFor(type: String): PlatformMediaCategory = when (type.lowercase()) {
            "boxart" -> PlatformMediaCategory.BOXART
            "fanart" -> PlatformMediaCategory.FANART
            "banner" -> PlatformMediaCategory.BANNER
            "icon" -> PlatformMediaCategory.ICON
            else -> PlatformMediaCategory.OTHER
        }
    }
}
