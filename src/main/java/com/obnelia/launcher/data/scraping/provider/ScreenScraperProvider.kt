/*
 * Looks up games on the ScreenScraper web API and turns each game's raw media list into covers,
 * screenshots, fanart, logos, videos and text metadata. findGame tries a CRC lookup, then
 * ROM-file-name lookups, then a free-text name search. The CRC and file-name lookups also put the
 * returned game into the game-info cache through cacheGameResponse. The media getters all go
 * through fetchAndCacheGameInfo, which reads that cache first and otherwise fetches the game by
 * id. Two caches are shared by these paths: an unbounded metadata map and a least-recently-used
 * game-info map. Media of the same type are ordered by the user's region priority from
 * ScrapingSettingsRepository.
 */
package com.obnelia.launcher.data.scraping.provider

import android.graphics.BitmapFactory
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.roms.RomNameCleaner
import com.obnelia.launcher.data.scraping.CoverFormatPreference
import com.obnelia.launcher.data.scraping.ScreenScraperSystemIds
import com.obnelia.launcher.data.scraping.api.ScreenScraperApi
import com.obnelia.launcher.data.scraping.models.ScreenScraperGame
import com.obnelia.launcher.data.scraping.models.ScreenScraperMedia
import com.obnelia.launcher.data.scraping.retry.ScrapeErrorClassifier
import com.obnelia.launcher.data.scraping.util.BestMatchSelector
import com.obnelia.launcher.data.scraping.util.decodeHtmlEntities
import java.io.IOException
import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Keeps only medias whose type is in types and sorts them by the type's position in types, then by
 * region rank. Every result is marked as estimated, with sizes from coverExtraDimensions. The id
 * joins game id, type and region, with a null region written as empty text, so two medias of the
 * same type and region get the same id.
 */
fun parseScreenScraperCoverExtras(
    gameId: String,
    medias: List<ScreenScraperMedia>,
    types: List<String>,
    regionPriority: List<String>
): List<CoverImage> {
    return medias
        .filter { it.type in types }
        .sortedWith(
            compareBy(
                { types.indexOf(it.type) },
                { coverExtraRegionRank(it.region, regionPriority) }
            )
        )
        .map { media ->
            val (w, h) = coverExtraDimensions(media.type)
            CoverImage(
                "${gameId}_${media.type}_${media.region ?: ""}",
                media.url,
                media.url,
                w,
                h,
                isAspectRatioEstimated = true,
                style = media.type,
                notes = media.region
            )
        }
}

/**
 * Tiers are tried in order, and all matches of the first tier that has any are returned, sorted by
 * type position within that tier and then by region. For example, with tiers [[box-2D], [box-3D]]
 * and a game that only has box-3D medias, the box-3D medias are returned. No tiers or no match
 * gives an empty list.
 */
fun selectScreenScraperCoverMedias(
    medias: List<ScreenScraperMedia>,
    tiers: List<List<String>>,
    regionPriority: List<String>
): List<ScreenScraperMedia> {
    for (tier in tiers) {
        val selected = medias
            .filter { it.type in tier }
            .sortedWith(
                compareBy<ScreenScraperMedia> { tier.indexOf(it.type) }
                    .thenBy { coverExtraRegionRank(it.region, regionPriority) }
            )
        if (selected.isNotEmpty()) return selected
    }
    return emptyList()
}

fun screenScraperCoverImagesForFormat(
    gameId: String,
    medias: List<ScreenScraperMedia>,
    preference: CoverFormatPreference,
    regionPriority: List<String>
): List<CoverImage> {
    // Each tier is passed alone so that its index is known when it matches.
    for ((index, tier) in CoverFormatPreference.coverTypeTiers(preference).withIndex()) {
        val selected = selectScreenScraperCoverMedias(medias, listOf(tier), regionPriority)
        if (selected.isNotEmpty()) {
            // Only medias from the first (preferred) tier are marked as primary
            val isPrimary = index == 0
            return selected.map { media ->
                val (w, h) = coverExtraDimensions(media.type)
                CoverImage(
                    "${gameId}_${media.type}_${media.region ?: ""}",
                    media.url,
                    media.url,
                    w,
                    h,
                    isAspectRatioEstimated = true,
                    userSelectedFormat = isPrimary,
                    style = media.type,
                    notes = media.region
                )
            }
        }
    }
    return emptyList()
}

/** Position of [region] in [regionPriority] after mapping full region names to short codes. */
private fun coverExtraRegionRank(region: String?, regionPriority: List<String>): Int {
    // A null region sorts after every listed region.
    if (region == null) return Int.MAX_VALUE
    // Full names are mapped to short codes, so "Europe" becomes "eu". Any other region is only
    // lowercased, so "FR" matches "fr" in the priority list.
    val normalized = when (region.lowercase()) {
        "europe" -> "eu"
        "usa" -> "us"
        "japan" -> "jp"
        "world" -> "wor"
        else -> region.lowercase()
    }
    val idx = regionPriority.indexOf(normalized)
    // Regions that are not listed all tie at Int.MAX_VALUE, and the stable sort keeps their input
    // order.
    return if (idx >= 0) idx else Int.MAX_VALUE
}

/** Estimated pixel dimensions for a ScreenScraper media type. */
private fun coverExtraDimensions(mediaType: String): Pair<Int, Int> =
    when (mediaType) {
        "box-3D", "box-2D" -> 600 to 900
        "mixrbv1", "mixrbv2" -> 640 to 480
        else -> 512 to 512
    }

/**
 * Serves both cover art and platform media; platform media is handed entirely to
 * ScreenScraperPlatformMediaSource. settingsRepository and client are internal so that same-module
 * extension functions such as buildCoverImages can read them.
 */
class ScreenScraperProvider @Inject constructor(
    private val api: ScreenScraperApi,
    internal val settingsRepository: ScrapingSettingsRepository,
    internal val client: OkHttpClient
) : CoverArtProvider, PlatformMediaProvider {

    private val platformMediaSource = ScreenScraperPlatformMediaSource(api, settingsRepository)

    override val providerId = "screenscraper"
    override val providerName = "ScreenScraper"
    override val supportsMetadata = true

    private val devId = "YOUR_DEV_ID"
    private val devPassword = "YOUR_DEV_PASSWORD"
    private val softName = "ObneLia"

    /**
     * Parsed result for one game. medias keeps the raw list so that other cover formats and extras
     * can be rebuilt later without another request. fetchedAt defaults to the time the object is
     * built.
     */
    data class CachedGameInfo(
        val gameId: String,
        val name: String,
        val metadata: ScrapedMetadata,
        val coverImages: List<CoverImage>,
        val screenshots: List<ScreenshotMedia>,
        val fanart: List<FanartMedia>,
        val logos: List<LogoMedia>,
        val videos: List<VideoMedia> = emptyList(),
        val medias: List<ScreenScraperMedia> = emptyList(),
        val fetchedAt: Long = System.currentTimeMillis()
    )

    /**
     * Keyed by game id and unbounded. Both fetchAndCacheGameInfo and cacheGameResponse fill it,
     * getMetadata reads it first, and only clearCache empties it.
     */
    private val metadataCache = ConcurrentHashMap<String, ScrapedMetadata>()

    /**
     * The access-ordered map changes its order on every read, so it is wrapped in synchronizedMap
     * for calls from concurrent coroutines. It holds at most 100 games.
     */
    private val gameInfoCache: MutableMap<String, CachedGameInfo> = Collections.synchronizedMap(GameInfoCache())

    override val supportedAspectRatios: List<Float> get() = listOf(
        2f / 3f, 3f / 4f, 1f / 1f, 4f / 3f, 16f / 9f
    )

    override fun isConfigured(): Boolean {
        /**
         * Both the built-in developer pair and stored user credentials must be present.
         */
        return hasDevCredentials() && hasUserCredentials()
    }

    override suspend fun searchGame(query: String): List<GameSearchResult> {
        return searchGame(query, systemId = null)
    }

    /**
     * A null systemId leaves the search unrestricted by system. Cancellation is rethrown so that
     * coroutine cancellation still propagates. Any other error that
     * ScrapeErrorClassifier.rethrowIfRequestFailure does not rethrow becomes an empty list.
     */
    private suspend fun searchGame(query: String, systemId: Int?): List<GameSearchResult> {
        val credentials = settingsRepository.getScreenScraperCredentials()
        if (credentials == null || !hasDevCredentials()) return emptyList()
        return try {
            val response = api.searchGame(
                devid = devId,
                devpassword = devPassword,
                softname = softName,
                ssid = credentials.first,
                sspassword = credentials.second,
                systemeid = systemId,
                romnom = query
            )
            // A missing response or game list yields an empty list, and every hit is marked
            // verified.
            response.response?.games?.map { game ->
                GameSearchResult(
                    id = game.id,
                    name = game.bestName,
                    verified = true
                )
            } ?: emptyList()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            ScrapeErrorClassifier.rethrowIfRequestFailure(error)
            emptyList()
        }
    }

    /**
     * A cache hit is returned as it is, whatever aspectRatio or metadataOnly ask for. With
     * metadataOnly the covers are left empty and the result is not stored in gameInfoCache, but
     * metadataCache is still filled. Any exception other than cancellation returns null.
     */
    suspend fun fetchAndCacheGameInfo(
        gameId: String,
        aspectRatio: Float? = null,
        metadataOnly: Boolean = false
    ): CachedGameInfo? {
        gameInfoCache[gameId]?.let { return it }
        val credentials = settingsRepository.getScreenScraperCredentials()
        if (credentials == null || !hasDevCredentials()) return null

        return try {
            // This sits inside the try, so an id such as "abc" returns null before any request is
            // made.
            val gameIdInt = gameId.toIntOrNull() ?: return null

            val response = api.getGameInfoById(
                devid = devId,
                devpassword = devPassword,
                softname = softName,
                ssid = credentials.first,
                sspassword = credentials.second,
                gameId = gameIdInt
            )

            val game = response.response?.game ?: return null

            val medias = game.medias ?: emptyList()
            val metadata = toMetadata(game)
            metadataCache[gameId] = metadata

            val coverImages = if (metadataOnly) {
                emptyList()
            } else {
                val frontBoxMedias = frontBoxMedias(medias)
                // coroutineScope waits for one concurrent download per front box media. A failed
                // download (IOException) falls back to the type estimate. Other exceptions leave
                // the scope and reach the outer catch, so the whole call returns null.
                coroutineScope {
                    frontBoxMedias.map { media ->
                        async {
                            // Prefer the real image size, fall back to the per-type estimate
                            val dimensions = fetchRealDimensions(media.url)
                            val width = dimensions?.first ?: estimateWidth(media.type, aspectRatio)
                            val height = dimensions?.second ?: estimateHeight(media.type, aspectRatio)
                            CoverImage(
                                id = "${game.id}_${media.type}_${media.region}",
                                thumbnailUrl = media.url,
                                url = media.url,
                                width = width,
                                height = height,
                                aspectRatio = width.toFloat() / height,
                                isAspectRatioEstimated = dimensions == null,
                                style = media.type,
                                notes = media.region
                            )
                        }
                    }.awaitAll()
                }
            }
            val screenshots = parseScreenshotMedias(game.id, medias)
            val fanart = parseFanartMedias(game.id, medias)
            val logos = parseLogoMedias(game.id, medias)
            val videos = parseVideoMedias(game.id, medias)

            val cached = CachedGameInfo(
                gameId = game.id,
                name = game.bestName,
                metadata = metadata,
                coverImages = coverImages,
                screenshots = screenshots,
                fanart = fanart,
                logos = logos,
                videos = videos,
                medias = medias
            )

            // Only full results are cached, so a metadata-only fetch can never later hand
            // getImages an empty cover list.
            if (!metadataOnly) gameInfoCache[gameId] = cached
            cached
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            null
        }
    }

    fun clearCache() {
        gameInfoCache.clear()
        metadataCache.clear()
    }

    /**
     * Builds a cache entry straight from a lookup response without downloading any image, so its
     * covers carry estimated sizes. It replaces any entry already held for the id. Because
     * fetchAndCacheGameInfo returns cache hits, these estimated covers are what getImages and
     * getFrontBoxCovers return for that game afterwards.
     */
    private fun cacheGameResponse(game: ScreenScraperGame) {
        val medias = game.medias ?: emptyList()
        val metadata = toMetadata(game)
        metadataCache[game.id] = metadata

        val coverImages = frontBoxMedias(medias).map { media ->
            CoverImage(
                id = "${game.id}_${media.type}_${media.region}",
                thumbnailUrl = media.url,
                url = media.url,
                width = estimateWidth(media.type, null),
                height = estimateHeight(media.type, null),
                isAspectRatioEstimated = true,
                style = media.type,
                notes = media.region
            )
        }
        val screenshots = parseScreenshotMedias(game.id, medias)
        val fanart = parseFanartMedias(game.id, medias)
        val logos = parseLogoMedias(game.id, medias)
        val videos = parseVideoMedias(game.id, medias)

        val cached = CachedGameInfo(
            gameId = game.id,
            name = game.bestName,
            metadata = metadata,
            coverImages = coverImages,
            screenshots = screenshots,
            fanart = fanart,
            logos = logos,
            videos = videos,
            medias = medias
        )

        gameInfoCache[game.id] = cached
    }

    internal fun parseVideoMedias(
        gameId: String,
        medias: List<ScreenScraperMedia>
    ): List<VideoMedia> {
        // Normalized videos sort before original ones, then by region priority.
        val videoMedias = medias.filter { it.type in VIDEO_MEDIA_TYPES }
        val sorted = videoMedias.sortedWith(
            compareBy(
                { VIDEO_MEDIA_TYPES.indexOf(it.type) },
                { getRegionPriority(it.region) }
            )
        )
        return sorted.map { media ->
            VideoMedia(
                id = "${gameId}_${media.type}_${media.region ?: ""}",
                url = media.url,
                type = media.type,
                region = media.region,
                format = media.format,
                sizeBytes = media.size?.toLongOrNull(),
                providerName = providerName
            )
        }
    }

    /**
     * With the BOX_2D preference the prebuilt front box covers are returned, and these may carry
     * real sizes. Any other preference rebuilds covers from the raw medias with estimated sizes
     * and marks only first-tier matches as user-selected.
     */
    override suspend fun getImages(gameId: String, aspectRatio: Float?): List<CoverImage> {
        val cached = fetchAndCacheGameInfo(gameId, aspectRatio) ?: return emptyList()
        val format = settingsRepository.getCoverFormatPreference()
        if (format == CoverFormatPreference.BOX_2D) return cached.coverImages
        return screenScraperCoverImagesForFormat(
            gameId = cached.gameId,
            medias = cached.medias,
            preference = format,
            regionPriority = settingsRepository.getScreenScraperRegionPriority()
        )
    }

    suspend fun getFrontBoxCovers(gameId: String): List<CoverImage> {
        val cached = fetchAndCacheGameInfo(gameId) ?: return emptyList()
        return cached.coverImages
    }

    /**
     * Tries the raw file name first, then the cleaned name. distinct drops the second try when
     * cleaning changes nothing, and a null romName leaves no candidates. A platform with no
     * ScreenScraper system id returns an empty list.
     */
    suspend fun searchByRom(romName: String?, platformInternalName: String?): List<GameSearchResult> {
        val credentials = settingsRepository.getScreenScraperCredentials()
        if (credentials == null || !hasDevCredentials()) return emptyList()

        val systemId = platformInternalName?.let { ScreenScraperSystemIds.getSystemId(it) } ?: return emptyList()
        val candidates = listOfNotNull(romName, sanitizeRomName(romName)).distinct()

        for (candidateName in candidates) {
            val results = trySearchByRomName(credentials, candidateName, systemId)
            if (results.isNotEmpty()) return results
        }
        return emptyList()
    }

    private suspend fun trySearchByRomName(
        credentials: Pair<String, String>,
        romName: String,
        systemId: Int
    ): List<GameSearchResult> {
        return try {
            val response = api.getGameInfo(
                devid = devId,
                devpassword = devPassword,
                softname = softName,
                ssid = credentials.first,
                sspassword = credentials.second,
                romnom = romName,
                systemeid = systemId
            )
            // The return inside let leaves the whole function, so the emptyList below is reached
            // only when there is no game.
            response.response?.game?.let { game ->
                cacheGameResponse(game)
                return listOf(GameSearchResult(id = game.id, name = game.bestName, verified = true))
            }
            emptyList()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            ScrapeErrorClassifier.rethrowIfRequestFailure(error)
            emptyList()
        }
    }

    private fun sanitizeRomName(romName: String?): String? = romName?.let { RomNameCleaner.getScrapingName(it) }

    /**
     * Order: an explicit system id is preferred over the one looked up for the platform. A CRC
     * lookup runs only with a non-blank CRC and a known size, then a file-name lookup. A name
     * search comes last and runs across all systems when no id is known. forceNameSearchOnly skips
     * the first two steps.
     */
    override suspend fun findGame(context: RomSearchContext): GameSearchResult? {
        if (!isConfigured()) return null
        val systemId = context.screenScraperSystemId ?: ScreenScraperSystemIds.getSystemId(context.platformInternalName)

        if (systemId != null && !context.forceNameSearchOnly) {
            val crc32 = context.romCrc32
            val fileSize = context.romFileSize
            if (!crc32.isNullOrBlank() && fileSize != null) {
                val crcResult = searchByCrc(context.romFilename, crc32, fileSize, systemId)
                if (crcResult != null) return crcResult
            }
            // searchByRom works out its own system id from platformInternalName.
            val byRomName = searchByRom(context.romFilename, context.platformInternalName).firstOrNull()
            if (byRomName != null) return byRomName
        }

        // A custom name takes precedence over the cleaned display name, and a blank result stops
        // the search.
        val searchName = context.customName ?: RomNameCleaner.getScrapingName(context.displayName)
        if (searchName.isBlank()) return null
        val candidates = searchGame(searchName, systemId)
        return BestMatchSelector.selectBest(candidates, searchName)
    }

    /**
     * On a cache miss this does a metadata-only fetch, which fills metadataCache but not
     * gameInfoCache.
     */
    override suspend fun getMetadata(gameId: String): ScrapedMetadata? {
        metadataCache[gameId]?.let { return it }
        fetchAndCacheGameInfo(gameId, metadataOnly = true)?.let { return it.metadata }
        return null
    }

    private suspend fun searchByCrc(
        romFileName: String,
        crc32: String,
        fileSize: Long,
        systemId: Int
    ): GameSearchResult? {
        val credentials = settingsRepository.getScreenScraperCredentials() ?: return null
        return try {
            // CRC, file size and file name are sent together in one lookup.
            val response = api.getGameInfo(
                devid = devId,
                devpassword = devPassword,
                softname = softName,
                ssid = credentials.first,
                sspassword = credentials.second,
                romnom = romFileName,
                systemeid = systemId,
                crc = crc32,
                romtaille = fileSize
            )
            response.response?.game?.let { game ->
                cacheGameResponse(game)
                return GameSearchResult(id = game.id, name = game.bestName, verified = true)
            }
            null
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            ScrapeErrorClassifier.rethrowIfRequestFailure(error)
            null
        }
    }

    /**
     * Checks the username and password passed in, not the stored ones. It returns true only when
     * the response holds a user object, and any non-cancellation error gives false.
     */
    suspend fun validateCredentials(username: String, password: String): Boolean {
        if (!hasDevCredentials()) return false

        return try {
            val response = api.getUserInfo(
                devid = devId,
                devpassword = devPassword,
                softname = softName,
                ssid = username,
                sspassword = password
            )
            response.response?.user != null
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            false
        }
    }

    fun hasDevCredentials(): Boolean {
        return devId.isNotBlank() && devPassword.isNotBlank()
    }

    fun hasUserCredentials(): Boolean {
        return settingsRepository.getScreenScraperCredentials() != null
    }

    fun getSystemId(platformInternalName: String): Int? {
        return ScreenScraperSystemIds.getSystemId(platformInternalName)
    }

    // Downloads the image and decodes only its bounds; null when the size can't be determined
    internal suspend fun fetchRealDimensions(url: String): Pair<Int, Int>? =
        withContext(Dispatchers.IO) {
            try {
                // The whole body is read into memory before decoding, and use closes the response
                // on every path.
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    val bytes = response.body?.bytes()
                    if (!response.isSuccessful || bytes == null) {
                        null
                    } else {
                        // inJustDecodeBounds fills only outWidth and outHeight without building a
                        // bitmap. When the bytes can't be decoded, these fields are not positive,
                        // so the result is null.
                        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
                        if (options.outWidth > 0 && options.outHeight > 0) {
                            options.outWidth to options.outHeight
                        } else {
                            null
                        }
                    }
                }
            } catch (error: IOException) {
                null
            }
        }

    /**
     * Takes the BOX_2D media types as a single tier, so the result is every box-2D-type media
     * sorted by region.
     */
    private fun frontBoxMedias(medias: List<ScreenScraperMedia>): List<ScreenScraperMedia> =
        selectScreenScraperCoverMedias(
            medias = medias,
            tiers = listOf(CoverFormatPreference.BOX_2D.mediaTypes),
            regionPriority = settingsRepository.getScreenScraperRegionPriority()
        )

    /**
     * Each genre contributes its first name, joined with ", ". For example, Action and Platform
     * give "Action, Platform". The release date is the first date, not entity-decoded, and the
     * description is the first non-blank synopsis.
     */
    internal fun toMetadata(game: ScreenScraperGame): ScrapedMetadata {
        return ScrapedMetadata(
            title = game.bestName?.let { decodeHtmlEntities(it) },
            genre = game.genres?.mapNotNull { it.names?.firstOrNull()?.text }
                ?.joinToString(", ")
                ?.let { decodeHtmlEntities(it) },
            releaseDate = game.dates?.firstOrNull()?.text,
            publisher = game.publisher?.name?.let { decodeHtmlEntities(it) },
            developer = game.developer?.name?.let { decodeHtmlEntities(it) },
            description = game.synopsis?.firstOrNull { !it.text.isNullOrBlank() }
                ?.text
                ?.let { decodeHtmlEntities(it) }
        )
    }

    /**
     * Uses the same region mapping as coverExtraRegionRank but reads the priority list from
     * settings on every call, which means once per comparison during a sort.
     */
    private fun getRegionPriority(region: String?): Int {
        if (region == null) return Int.MAX_VALUE
        val regions = settingsRepository.getScreenScraperRegionPriority()
        val normalized = when (region.lowercase()) {
            "europe" -> "eu"
            "japan" -> "jp"
            "world" -> "wor"
            "usa" -> "us"
            else -> region.lowercase()
        }
        val index = regions.indexOf(normalized)
        return if (index >= 0) index else Int.MAX_VALUE
    }

    /**
     * box-2D gives 600 wide, mixes 640 and marquees 640. All other types, box-3D included, fall to
     * 512, unlike coverExtraDimensions, which gives box-3D 600 × 900.
     */
    internal fun estimateWidth(type: String, ratio: Float?): Int = when (type) {
        "box-2D" -> BOX_2D_WIDTH
        "screenmarquee" -> MARQUEE_WIDTH
        "mixrbv1", "mixrbv2" -> MIX_WIDTH
        else -> DEFAULT_COVER_WIDTH
    }

    internal fun estimateHeight(type: String, ratio: Float?): Int = when (type) {
        "box-2D" -> BOX_2D_HEIGHT
        "screenmarquee" -> MARQUEE_HEIGHT
        "mixrbv1", "mixrbv2" -> MIX_HEIGHT
        else -> DEFAULT_COVER_HEIGHT
    }

    /**
     * Like the other media getters, the first call for a game may trigger the API request and the
     * cover size downloads.
     */
    suspend fun getScreenshots(gameId: String): List<ScreenshotMedia> {
        return fetchAndCacheGameInfo(gameId, metadataOnly = false)?.screenshots ?: emptyList()
    }

    suspend fun getFanart(gameId: String): List<FanartMedia> {
        return fetchAndCacheGameInfo(gameId, metadataOnly = false)?.fanart ?: emptyList()
    }

    private fun estimateFanartWidth(type: String): Int = when (type) {
        "fanart" -> FANART_WIDTH
        "screenmarquee" -> MARQUEE_WIDTH
        else -> FANART_DEFAULT_WIDTH
    }

    private fun estimateFanartHeight(type: String): Int = when (type) {
        "fanart" -> FANART_HEIGHT
        "screenmarquee" -> MARQUEE_HEIGHT
        else -> FANART_DEFAULT_HEIGHT
    }

    suspend fun getLogos(gameId: String): List<LogoMedia> {
        return fetchAndCacheGameInfo(gameId, metadataOnly = false)?.logos ?: emptyList()
    }

    suspend fun getVideos(gameId: String): List<VideoMedia> {
        return fetchAndCacheGameInfo(gameId, metadataOnly = false)?.videos ?: emptyList()
    }

    suspend fun getBox3dBoxes(gameId: String): List<CoverImage> =
        coverExtras(gameId, CoverFormatPreference.BOX_3D.mediaTypes)

    suspend fun getPhysicalMedia(gameId: String): List<CoverImage> =
        coverExtras(gameId, CoverFormatPreference.PHYSICAL_MEDIA.mediaTypes)

    suspend fun getMixes(gameId: String): List<CoverImage> =
        coverExtras(gameId, CoverFormatPreference.MIX.mediaTypes)

    /**
     * Extras are rebuilt from the cached raw medias on each call and are not stored.
     */
    private suspend fun coverExtras(gameId: String, types: List<String>): List<CoverImage> {
        val cached = fetchAndCacheGameInfo(gameId) ?: return emptyList()
        return parseScreenScraperCoverExtras(
            gameId = cached.gameId,
            medias = cached.medias,
            types = types,
            regionPriority = settingsRepository.getScreenScraperRegionPriority()
        ) ?: return emptyList()
    }

    private fun parseScreenshotMedias(
        gameId: String,
        medias: List<ScreenScraperMedia>
    ): List<ScreenshotMedia> {
        // "ss" sorts before "sstitle", and every screenshot is estimated at 640 × 480.
        val screenshotMedias = medias.filter { it.type in SCREENSHOT_MEDIA_TYPES }
        val sorted = screenshotMedias.sortedWith(
            compareBy(
                { SCREENSHOT_MEDIA_TYPES.indexOf(it.type) },
                { getRegionPriority(it.region) }
            )
        )
        return sorted.map { media ->
            ScreenshotMedia(
                id = "${gameId}_${media.type}_${media.region ?: ""}",
                url = media.url,
                type = media.type,
                region = media.region,
                width = estimateScreenshotWidth(media.type),
                height = estimateScreenshotHeight(media.type),
                providerName = providerName,
                isAspectRatioEstimated = true
            )
        }
    }

    private fun parseFanartMedias(
        gameId: String,
        medias: List<ScreenScraperMedia>
    ): List<FanartMedia> {
        // "fanart" sorts first, estimated at 1920 × 1080, then "screenmarquee" at 640 × 240.
        val fanartMedias = medias.filter { it.type in FANART_MEDIA_TYPES }
        val sorted = fanartMedias.sortedWith(
            compareBy(
                { FANART_MEDIA_TYPES.indexOf(it.type) },
                { getRegionPriority(it.region) }
            )
        )
        return sorted.map { media ->
            FanartMedia(
                id = "${gameId}_${media.type}_${media.region ?: ""}",
                url = media.url,
                type = media.type,
                region = media.region,
                width = estimateFanartWidth(media.type),
                height = estimateFanartHeight(media.type),
                providerName = providerName,
                isAspectRatioEstimated = true
            )
        }
    }

    private fun parseLogoMedias(
        gameId: String,
        medias: List<ScreenScraperMedia>
    ): List<LogoMedia> {
        // Logos sort in the order wheel-hd, wheel, wheel-carbon, wheel-steel, and all are
        // estimated at 640 × 240.
        val logoMedias = medias.filter { it.type in LOGO_MEDIA_TYPES }
        val sorted = logoMedias.sortedWith(
            compareBy(
                { LOGO_MEDIA_TYPES.indexOf(it.type) },
                { getRegionPriority(it.region) }
            )
        )
        return sorted.map { media ->
            LogoMedia(
                id = "${gameId}_${media.type}_${media.region ?: ""}",
                url = media.url,
                type = media.type,
                region = media.region,
                width = estimateLogoWidth(media.type),
                height = estimateLogoHeight(media.type),
                providerName = providerName,
                isAspectRatioEstimated = true
            )
        }
    }

    private fun estimateScreenshotWidth(type: String): Int = when (type) {
        "ss" -> SCREENSHOT_WIDTH
        "sstitle" -> SCREENSHOT_WIDTH
        else -> SCREENSHOT_WIDTH
    }

    private fun estimateScreenshotHeight(type: String): Int = when (type) {
        "ss" -> SCREENSHOT_HEIGHT
        "sstitle" -> SCREENSHOT_HEIGHT
        else -> SCREENSHOT_HEIGHT
    }

    private fun estimateLogoWidth(type: String): Int = when (type) {
        "wheel-hd" -> LOGO_WIDTH
        "wheel" -> LOGO_WIDTH
        "wheel-carbon" -> LOGO_WIDTH
        "wheel-steel" -> LOGO_WIDTH
        else -> LOGO_WIDTH
    }

    private fun estimateLogoHeight(type: String): Int = when (type) {
        "wheel-hd" -> LOGO_HEIGHT
        "wheel" -> LOGO_HEIGHT
        "wheel-carbon" -> LOGO_HEIGHT
        "wheel-steel" -> LOGO_HEIGHT
        else -> LOGO_HEIGHT
    }

    override suspend fun getPlatformMedia(
        platformInternalName: String,
        displayName: String
    ): PlatformMediaFetchResult = platformMediaSource.getPlatformMedia(platformInternalName, displayName)

    override fun supportsPlatformMedia(platformInternalName: String): Boolean =
        platformMediaSource.supportsPlatformMedia(platformInternalName)

    companion object {
        // The eviction limit for the nested game-info cache.
        private const val MAX_CACHE_SIZE = 100
        const val VIDEO_TYPE_NORMALIZED = "video-normalized"
        const val VIDEO_TYPE_ORIGINAL = "video"
        private val VIDEO_MEDIA_TYPES = listOf(VIDEO_TYPE_NORMALIZED, VIDEO_TYPE_ORIGINAL)
        private val SCREENSHOT_MEDIA_TYPES = listOf("ss", "sstitle")
        private val FANART_MEDIA_TYPES = listOf("fanart", "screenmarquee")
        private val LOGO_MEDIA_TYPES = listOf("wheel-hd", "wheel", "wheel-carbon", "wheel-steel")
        private const val BOX_2D_WIDTH = 600
        private const val BOX_2D_HEIGHT = 900
        private const val DEFAULT_COVER_WIDTH = 512
        private const val DEFAULT_COVER_HEIGHT = 512
        private const val SCREENSHOT_WIDTH = 640
        private const val SCREENSHOT_HEIGHT = 480
        private const val FANART_WIDTH = 1920
        private const val FANART_HEIGHT = 1080
        private const val FANART_DEFAULT_WIDTH = 1280
        private const val FANART_DEFAULT_HEIGHT = 720
        private const val MARQUEE_WIDTH = 640
        private const val MARQUEE_HEIGHT = 240
        private const val LOGO_WIDTH = 640
        private const val LOGO_HEIGHT = 240
        private const val MIX_WIDTH = 640
        private const val MIX_HEIGHT = 480
    }

    // Access-ordered map that drops the least recently used entry once it grows past MAX_CACHE_SIZE
    private class GameInfoCache : LinkedHashMap<String, CachedGameInfo>(16, 0.75f, true) {
        /**
         * Called after each put. Because the map is access-ordered, inserting the 101st game
         * evicts the one least recently read or written.
         */
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, CachedGameInfo>?): Boolean =
            size > MAX_CACHE_SIZE
    }
}
