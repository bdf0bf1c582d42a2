/*
 * Adapts the IGDB web API to the launcher's cover-art and platform-media interfaces. Each network
 * call first gets a bearer token from the authenticator, then posts an Apicalypse query string
 * through IgdbApi. A missing configuration or a null token yields an empty, null or Unsupported
 * result instead of an exception. searchGame stores every game it returns in an access-ordered
 * cache, and getMetadata reads only from that cache, so metadata exists only for IDs from an
 * earlier search that are still cached. Cover, artwork and screenshot lookups share a second cache
 * keyed by numeric game ID, so the three lookups for one game cost one request while the entry
 * stays cached.
 */
package com.obnelia.launcher.data.scraping.provider

import com.obnelia.launcher.data.roms.RomNameCleaner
import com.obnelia.launcher.data.scraping.IgdbPlatformIds
import com.obnelia.launcher.data.scraping.api.IgdbApi
import com.obnelia.launcher.data.scraping.auth.IgdbAuthenticator
import com.obnelia.launcher.data.scraping.models.IgdbGame
import com.obnelia.launcher.data.scraping.models.IgdbPlatform
import com.obnelia.launcher.data.scraping.retry.ScrapeErrorClassifier
import com.obnelia.launcher.data.scraping.util.BestMatchSelector

import java.time.Instant
import java.time.ZoneId
import java.util.Collections
import java.util.concurrent.CancellationException

import javax.inject.Inject

/**
 * IGDB (Internet Game Database) provider for cover art and rich metadata.
 */
class IgdbProvider @Inject constructor(
    private val api: IgdbApi,
    private val authenticator: IgdbAuthenticator,
) : CoverArtProvider, PlatformMediaProvider {

    override val providerId = "igdb"
    override val providerName = "IGDB"
    override val supportsMetadata = true

    override fun supportsPlatformMedia(platformInternalName: String): Boolean =
        IgdbPlatformIds.isSupported(platformInternalName)

    override suspend fun getPlatformMedia(platformInternalName: String, displayName: String): PlatformMediaFetchResult {
        // An unmapped platform and missing credentials both report Unsupported, and in either case
        // no token is requested and no query is sent.
        val platformId = IgdbPlatformIds.getPlatformId(platformInternalName)
            ?: return PlatformMediaFetchResult.Unsupported
        if (!isConfigured()) return PlatformMediaFetchResult.Unsupported

        return fetchPlatformMedia(platformId)
    }

    /**
     * Skips the support and configuration checks done in getPlatformMedia. A null token gives
     * Error with no cause, and any other exception is wrapped as Error(e).
     */
    internal suspend fun fetchPlatformMedia(platformId: Int): PlatformMediaFetchResult {
        return try {
            val token = authenticator.getAccessToken()
            if (token == null) {
                return PlatformMediaFetchResult.Error()
            }

            // Selects the single platform with this ID and asks only for its name and logo fields,
            // which is all mapPlatformLogos reads.
            val query = "where id = $platformId; fields name, platform_logo.url, platform_logo.width, platform_logo.height, platform_logo.image_id;"
            val platforms = api.searchPlatforms(
                clientId = IGDB_CLIENT_ID,
                authorization = "Bearer $token",
                body = query,
            )

            val media = mapPlatformLogos(platforms)
            PlatformMediaFetchResult.Success(media)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so coroutine cancellation keeps propagating instead of
            // being turned into an Error result.
            throw e
        } catch (e: Exception) {
            PlatformMediaFetchResult.Error(e)
        }
    }

    internal fun mapPlatformLogos(platforms: List<IgdbPlatform>): List<PlatformMediaResult> {
        return platforms.mapNotNull { platform ->
            platform.platformLogo?.let { logo ->
                val rawUrl = logo.url ?: return@let null
                val url = if (rawUrl.startsWith("//")) "https:$rawUrl" else rawUrl
                val fullUrl = url.replace("t_thumb", "t_1080p")
                PlatformMediaResult(
                    url = fullUrl,
                    thumbnailUrl = url,
                    category = PlatformMediaCategory.LOGO,
                    providerId = providerId,
                    providerName = providerName,
                    width = logo.width,
                    height = logo.height,
                )
            }
        }
    }

    /**
     * Box art at 2:3 is listed before square.
     */
    override val supportedAspectRatios: List<Float>
        get() = listOf(
            2f / 3f,    // Box art
            1f          // Square
        )

    /** In-memory cache for search results so getMetadata() can retrieve metadata. */
    private val gameCache = Collections.synchronizedMap(object : LinkedHashMap<String, IgdbGame>(MAX_CACHE_SIZE, 0.75f, true) {
        // The true passed to LinkedHashMap orders entries by access, so once an insert takes the
        // size to 101, the least recently read or written entry is evicted and the map never holds
        // more than MAX_CACHE_SIZE games.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, IgdbGame>): Boolean = size > MAX_CACHE_SIZE
    })

    /** Cache for cover/artwork/screenshot lookups to avoid repeated API requests. */
    private val gameMediaCache = Collections.synchronizedMap(object : LinkedHashMap<String, IgdbGame>(MAX_CACHE_SIZE, 0.75f, true) {
        // Keys here are the normalized decimal ID from fetchGameMedia, so "042" and "42" share one
        // entry.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, IgdbGame>): Boolean = size > MAX_CACHE_SIZE
    })

    override suspend fun searchGame(query: String): List<GameSearchResult> {
        if (!isConfigured()) return emptyList()

        return try {
        // Sanitize query for Apicalypse: escape double quotes (would end the search term string)
        // and remove semicolons (statement delimiter) to prevent query injection
        val sanitizedQuery = query.replace("\\", "\\\\").replace("\"", "\\\"").replace(";", "")
        // Requests exactly the fields getMetadata reads. Cover and image fields are left out
        // because fetchGameMedia fetches them with a separate query.
        val body = """
            search "$sanitizedQuery";
            fields name, first_release_date, summary,
                   genres.name,
                   involved_companies.company.name,
                   involved_companies.developer,
                   involved_companies.publisher;
        """.trimIndent()

            val token = authenticator.getAccessToken()
            if (token == null) return emptyList()  // auth failed — treat as no results, not an exception

            // Build auth header from the token we just got.
            val authorization = "Bearer $token"

            val games = api.searchGames(
                clientId = IGDB_CLIENT_ID,
                authorization = authorization,
                body = body
            )

            // Cache full game objects so getMetadata can serve them later
            games.forEach { gameCache[it.id.toString()] = it }

            // IDs are the decimal form of the IGDB id, which is the key format getMetadata and
            // fetchGameMedia expect.
            games.map { game ->
                GameSearchResult(
                    id = game.id.toString(),
                    name = game.name,
                    true
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // An exception the classifier does not rethrow ends as an empty result, which is the
            // same as a search with no hits.
            ScrapeErrorClassifier.rethrowIfRequestFailure(e)
            emptyList()
        }
    }

    override suspend fun findGame(context: RomSearchContext): GameSearchResult? {
        if (!isConfigured()) return null
        // A custom name takes precedence over the cleaned display name. A blank name returns null
        // without any request.
        val name = context.customName ?: RomNameCleaner.getScrapingName(context.displayName)
        if (name.isBlank()) return null

        return try {
            val searchResults = searchGame(name)
            if (searchResults.isEmpty()) return null

            BestMatchSelector.selectBest(
                results = searchResults,
                query = name,
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ScrapeErrorClassifier.rethrowIfRequestFailure(e)
            null
        }
    }

    /**
     * Only the cover is returned. Unlike platform logos, both url and thumbnailUrl point at the
     * 1080p rewrite, and a missing width or height becomes 0 with isAspectRatioEstimated set.
     */
    override suspend fun getImages(gameId: String, aspectRatio: Float?): List<CoverImage> {
        return try {
            val game = fetchGameMedia(gameId) ?: return emptyList()

            // Only the cover image is offered here
            val cover = game.cover
            if (cover != null && cover.url != null) {
                val rawUrl = cover.url
                val url = if (rawUrl.startsWith("//")) "https:$rawUrl" else rawUrl
                val fullUrl = url.replace("t_thumb", "t_1080p")
                return listOf(
                    CoverImage(
                        id = cover.id.toString(),
                        url = fullUrl,
                        thumbnailUrl = fullUrl,
                        width = cover.width ?: 0,
                        height = cover.height ?: 0,
                        isAspectRatioEstimated = (cover.width == null || cover.height == null),
                        dimensionsDescribeUrl = true,
                        style = "boxart",
                    )
                )
            }
            emptyList()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ScrapeErrorClassifier.rethrowIfRequestFailure(e)
            emptyList()
        }
    }

    /** Fetches artworks for a game. */
    suspend fun getArtworks(gameId: String): List<CoverImage> = try {
        // Shares fetchGameMedia's cache with getImages and getScreenshots, so after one of them
        // has fetched a game, the others need no request.
        val game = fetchGameMedia(gameId) ?: return emptyList()
        mapArtworks(game)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ScrapeErrorClassifier.rethrowIfRequestFailure(e)
        emptyList()
    }

    /** Fetches screenshots for a game. */
    suspend fun getScreenshots(gameId: String): List<CoverImage> = try {
        val game = fetchGameMedia(gameId) ?: return emptyList()
        mapScreenshots(game)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ScrapeErrorClassifier.rethrowIfRequestFailure(e)
        emptyList()
    }

    internal fun mapArtworks(game: IgdbGame): List<CoverImage> {
        // Artworks without a URL are dropped. Missing width or height is reported as 0 with
        // isAspectRatioEstimated set.
        return (game.artworks ?: emptyList()).mapNotNull { artwork ->
            if (artwork.url != null) {
                val rawUrl = artwork.url
                val url = if (rawUrl.startsWith("//")) "https:$rawUrl" else rawUrl
                val fullUrl = url.replace("t_thumb", "t_1080p")
                CoverImage(
                    id = artwork.id.toString(),
                    url = fullUrl,
                    thumbnailUrl = fullUrl,
                    width = artwork.width ?: 0,
                    height = artwork.height ?: 0,
                    isAspectRatioEstimated = (artwork.width == null || artwork.height == null),
                    dimensionsDescribeUrl = true,
                    style = "artwork",
                )
            } else null
        }
    }

    /**
     * Follows the same URL and dimension rules as mapArtworks and differs only in the style tag.
     */
    internal fun mapScreenshots(game: IgdbGame): List<CoverImage> {
        return (game.screenshots ?: emptyList()).mapNotNull { screenshot ->
            if (screenshot.url != null) {
                val rawUrl = screenshot.url
                val url = if (rawUrl.startsWith("//")) "https:$rawUrl" else rawUrl
                val fullUrl = url.replace("t_thumb", "t_1080p")
                CoverImage(
                    id = screenshot.id.toString(),
                    url = fullUrl,
                    thumbnailUrl = fullUrl,
                    width = screenshot.width ?: 0,
                    height = screenshot.height ?: 0,
                    isAspectRatioEstimated = (screenshot.width == null || screenshot.height == null),
                    dimensionsDescribeUrl = true,
                    style = "screenshot",
                )
            } else null
        }
    }

    /** Returns full metadata for a previously searched game. */
    override suspend fun getMetadata(gameId: String): ScrapedMetadata? {
        // Never makes a request. An ID that searchGame did not return, or that has since been
        // evicted, gives null.
        val game = gameCache[gameId] ?: return null

        // Genres ["Action", unnamed, "RPG"] give "Action, RPG", while an empty list joins to ""
        // and becomes null.
        val genres = game.genres?.mapNotNull { it.name }?.joinToString(", ")?.ifBlank { null }
        // Only an explicit true flag counts, so a null flag excludes the company. A company
        // flagged both ways appears in both the developer and publisher strings.
        val developers = game.involvedCompanies
            ?.filter { it.developer == true }
            ?.mapNotNull { it.company?.name }
            ?.joinToString(", ")
            ?.ifBlank { null }
        val publishers = game.involvedCompanies
            ?.filter { it.publisher == true }
            ?.mapNotNull { it.company?.name }
            ?.joinToString(", ")
            ?.ifBlank { null }

        // The date depends on the device zone: 0 seconds gives 1970-01-01 in UTC but 1969-12-31 in
        // any zone behind UTC.
        val releaseDate = game.firstReleaseDate?.let { epochSeconds ->
            try {
                // Seconds outside the range Instant accepts throw, and the catch below turns that
                // into a null date instead of failing the whole result.
                Instant.ofEpochSecond(epochSeconds)
                    .atZone(ZoneId.systemDefault())
                    .toLocalDate()
                    .toString()
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) { null }
        }

        return ScrapedMetadata(
            title = game.name,
            genre = genres,
            releaseDate = releaseDate,
            developer = developers,
            publisher = publishers,
            description = game.summary,
        )
    }

    /**
     * getMetadata does not call this because it only reads the search cache.
     */
    override fun isConfigured(): Boolean = authenticator.isConfigured()

    /**
     * Fetches cover, artworks and screenshots for a given IGDB game ID,
     * served from the media cache when available.
     */
    private suspend fun fetchGameMedia(igdbGameId: String): IgdbGame? {
        if (!isConfigured()) return null

        // A non-numeric ID returns null. Re-rendering the parsed number normalizes the cache key,
        // so "007" is stored under "7".
        val id = igdbGameId.toIntOrNull() ?: return null
        val cacheKey = id.toString()

        // Check cache first — with LinkedHashMap access-order, `get` moves the
        // entry to the end, making it the most-recently-used entry. The eldest
        // (least-recently-used) entry is removed automatically on insert via
        // `removeEldestEntry` once we exceed the cap.
        gameMediaCache[cacheKey]?.let { return it }

        // Fetches all fields of the cover, artworks and screenshots in one request, so each media
        // getter is served by the same cached game.
        val query = "where id = $id; fields cover.*, artworks.*, screenshots.*, name;"
        val games = run {
            // This return leaves fetchGameMedia itself, not just the run block, so a null token
            // gives null and nothing is cached.
            val token = authenticator.getAccessToken() ?: return null
            // Build auth header from the token we just got.
            val authorization = "Bearer $token"
            api.searchGames(
                clientId = IGDB_CLIENT_ID,
                authorization = authorization,
                body = query
            )
        }

        // An empty response is not cached, so a later call for the same ID queries again.
        val game = games.firstOrNull() ?: return null
        gameMediaCache[cacheKey] = game
        return game
    }

    companion object {
        /**
         * Caps both caches independently.
         */
        private const val MAX_CACHE_SIZE = 100
        private const val IGDB_CLIENT_ID = "YOUR_IGDB_CLIENT_ID"
    }
}
