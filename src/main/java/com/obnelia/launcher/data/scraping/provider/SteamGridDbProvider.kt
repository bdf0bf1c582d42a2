/*
 * Looks up games on SteamGridDB by name and fetches their grid covers, hero images and logos, and
 * also checks API keys and passes platform media requests to a separate source. The usual path is
 * findGame, which cleans the ROM name, searches, and picks one result with BestMatchSelector. The
 * chosen result's string id is then turned back into an Int by getImages, getFanart or getLogos.
 * Coroutine cancellation is always rethrown. Search and grid calls hand other errors to
 * ScrapeErrorClassifier and return an empty list if that call returns, while hero and logo calls
 * return an empty list on any other error.
 */
package com.obnelia.launcher.data.scraping.provider

import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.roms.RomNameCleaner
import com.obnelia.launcher.data.scraping.api.SteamGridDbApi
import com.obnelia.launcher.data.scraping.retry.ScrapeErrorClassifier
import com.obnelia.launcher.data.scraping.util.BestMatchSelector

import java.io.IOException
import java.util.concurrent.CancellationException

import javax.inject.Inject

import kotlin.math.abs

import retrofit2.HttpException

/**
 * SteamGridDB cover art provider with API key authentication.
 * Implements CoverArtProvider for cover art and PlatformMediaProvider for platform media.
 */
class SteamGridDbProvider @Inject constructor(
    private val api: SteamGridDbApi,
    private val settingsRepository: ScrapingSettingsRepository
) : CoverArtProvider, PlatformMediaProvider {
    
    /**
     * Also the key under which the saved API key is looked up in settingsRepository.
     */
    override val providerId = "steamgriddb"
    override val providerName = "SteamGridDB"

    /** Delegate that handles platform media fetching. */
    private val platformMediaSource = SteamGridDbPlatformMediaSource(api, settingsRepository)
    
    override fun isConfigured(): Boolean {
        // A missing key and a whitespace-only key both count as not configured.
        return !settingsRepository.getApiKey(providerId).isNullOrBlank()
    }
    
    /**
     * The getter builds a new list on every access. Order matters because getClosestSupportedRatio
     * keeps the first entry on a tie.
     */
    override val supportedAspectRatios: List<Float> get() = listOf(
        2f / 3f,  // box art
        1f,       // square
        16f / 9f  // wide
    )
    
    override suspend fun searchGame(query: String): List<GameSearchResult> {
        // Passes no override, so no explicit Authorization header is supplied from here.
        return searchGameInternal(query, authHeaderOverride = null)
    }

    /**
     * Search SteamGridDB with an explicit (possibly unsaved) API key.
     * A blank [apiKey] returns no results.
     */
    suspend fun searchGameWithApiKey(query: String, apiKey: String): List<GameSearchResult> {
        // The return inside ifBlank leaves the whole function, so a blank key never reaches the
        // API. Surrounding whitespace is trimmed before the Bearer header is built.
        val key = apiKey.trim().ifBlank { return emptyList() }
        return searchGameInternal(query, authHeaderOverride = "Bearer $key")
    }

    private suspend fun searchGameInternal(
        query: String,
        authHeaderOverride: String?
    ): List<GameSearchResult> {
        return try {
            val response = api.searchGames(
                searchTerm = query,
                authHeaderOverride = authHeaderOverride
            )
            // A successful response with null data is treated like a failure.
            if (response.success && response.data != null) {
                response.data.map { GameSearchResult(
                    id = it.id.toString(),
                    name = it.name,
                    verified = it.verified ?: false
                )}
            } else emptyList()
        } catch (e: CancellationException) {
            // Rethrown first so the general catch below cannot swallow cancellation.
            throw e
        } catch (e: Exception) {
            // The classifier decides whether this failure propagates. If it returns, the failure
            // is reported as no results.
            ScrapeErrorClassifier.rethrowIfRequestFailure(e)
            emptyList()
        }
    }

    /**
     * Connection-test an API key against the SteamGridDB search endpoint.
     * Returns success only when the search response reports success; user-presentable
     * failure otherwise (HTTP 401/403 invalid key, 429 rate limit, network error).
     */
    suspend fun validateApiKey(apiKey: String): Result<Unit> {
        val key = apiKey.trim()
        if (key.isBlank()) {
            return Result.failure(IllegalArgumentException("API key is empty"))
        }
        return try {
            // A fixed title serves as the probe search. Only the success flag is checked, so an
            // empty result list still validates the key.
            val response = api.searchGames("Celeste", authHeaderOverride = "Bearer $key")
            if (response.success) {
                Result.success(Unit)
            } else {
                Result.failure(IllegalStateException("SteamGridDB rejected the request"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: HttpException) {
            // For example, HTTP 403 becomes "Invalid API key" and HTTP 500 becomes "SteamGridDB
            // error (HTTP 500)".
            val message = when (e.code()) {
                401, 403 -> "Invalid API key"
                429 -> "Rate limited — please try again shortly"
                else -> "SteamGridDB error (HTTP ${e.code()})"
            }
            Result.failure(IllegalStateException(message))
        } catch (e: IOException) {
            // Only HttpException and IOException become failures here. Any other exception
            // propagates to the caller.
            Result.failure(IllegalStateException("Network error — could not reach SteamGridDB"))
        }
    }
    
    override suspend fun findGame(context: RomSearchContext): GameSearchResult? {
        // A custom name is used as given, so a blank custom name returns null rather than falling
        // back to the display name.
        val searchName = context.customName
            ?: RomNameCleaner.getScrapingName(context.displayName)
        
        if (searchName.isBlank()) return null
        
        val results = searchGame(searchName)
        if (results.isEmpty()) return null
        // A non-empty result list is passed on, but the selector decides whether a match is
        // returned.
        return BestMatchSelector.selectBest(results, searchName)
    }
    
    override suspend fun getImages(gameId: String, aspectRatio: Float?): List<CoverImage> {
        return try {
            // Ids come from searchGame as numeric strings. A non-numeric id returns an empty list
            // without any API call.
            val numericId = gameId.toIntOrNull() ?: return emptyList()
            
            // With no ratio requested, dimensions stays null and getGrids is called without a size
            // filter.
            val dimensions = aspectRatio?.let { ratio ->
                mapAspectRatioToDimensions(ratio)
            }
            
            val response = api.getGrids(gameId = numericId, dimensions = dimensions)
            if (response.success && response.data != null) {
                response.data.map { grid ->
                    CoverImage(
                        id = grid.id.toString(),
                        url = grid.url,
                        thumbnailUrl = grid.thumb,
                        width = grid.width,
                        height = grid.height,
                        style = grid.style,
                        notes = grid.notes
                    )
                }
            } else emptyList()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ScrapeErrorClassifier.rethrowIfRequestFailure(e)
            emptyList()
        }
    }
    
    // Maps a requested aspect ratio to a SteamGridDB dimensions query via the
    // shared shape classification.
    private fun mapAspectRatioToDimensions(aspectRatio: Float): String =
        SteamGridDbShapeClass.classify(aspectRatio).dimensionQuery
    
    /**
     * Finds closest supported aspect ratio.
     */
    fun getClosestSupportedRatio(requestedRatio: Float): Float {
        // Nearest by absolute difference. For example, 0.75 is 0.083 from 2/3, 0.25 from 1 and
        // 1.03 from 16/9, so 2/3 is returned.
        return supportedAspectRatios.minByOrNull { supported ->
            abs(supported - requestedRatio)
        } ?: (2f / 3f) // default to box art
    }
    
    /**
     * Checks if the requested ratio is close enough to supported ratio.
     */
    fun isAspectRatioSupported(aspectRatio: Float, tolerance: Float = 0.15f): Boolean {
        val closest = getClosestSupportedRatio(aspectRatio)
        // The bound is inclusive. For example, 1.3 has closest ratio 1 at distance 0.3, which is
        // over 0.15, so it is unsupported, while 0.75 is within 0.083 of 2/3 and is supported.
        return abs(closest - aspectRatio) <= tolerance
    }
    
    /**
     * Fetches hero images (fanart) from SteamGridDB.
     */
    suspend fun getFanart(gameId: String): List<FanartMedia> {
        // Unlike searchGame and getImages, this method returns nothing when no key is saved.
        if (!isConfigured()) return emptyList()
        val numericId = gameId.toIntOrNull() ?: return emptyList()
        
        return try {
            // Requests only the three hero sizes listed here.
            val response = api.getHeroes(
                gameId = numericId,
                dimensions = "1920x620,3840x1240,1600x650"
            )
            if (response.success && response.data != null) {
                // Ids get a "sgdb_hero_" prefix, unlike the "sgdb_logo_" prefix used for logos.
                // Sizes come from the API, so the aspect ratio is not marked as estimated.
                response.data.map { hero ->
                    FanartMedia(
                        id = "sgdb_hero_${hero.id}",
                        url = hero.url,
                        type = "hero",
                        region = null,
                        width = hero.width,
                        height = hero.height,
                        providerName = providerName,
                        isAspectRatioEstimated = false
                    )
                }
            } else emptyList()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Every error other than cancellation becomes an empty list, with no call to
            // ScrapeErrorClassifier.
            emptyList()
        }
    }
    
    /**
     * Fetches logo/icon images from SteamGridDB.
     */
    suspend fun getLogos(gameId: String): List<LogoMedia> {
        // Uses the same key and numeric-id guards as getFanart.
        if (!isConfigured()) return emptyList()
        val numericId = gameId.toIntOrNull() ?: return emptyList()
        
        return try {
            // No dimensions filter is sent for logos.
            val response = api.getLogos(gameId = numericId)
            if (response.success && response.data != null) {
                response.data.map { logo ->
                    LogoMedia(
                        id = "sgdb_logo_${logo.id}",
                        url = logo.url,
                        type = "logo",
                        region = null,
                        width = logo.width,
                        height = logo.height,
                        providerName = providerName,
                        isAspectRatioEstimated = false
                    )
                }
            } else emptyList()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // As with heroes, errors other than cancellation are swallowed here.
            emptyList()
        }
    }
    
    // ==================== PlatformMediaProvider Implementation ====================
    // Delegates to the shared SteamGridDbPlatformMediaSource.

    override suspend fun getPlatformMedia(
        platformInternalName: String,
        displayName: String
    ): PlatformMediaFetchResult = platformMediaSource.getPlatformMedia(platformInternalName, displayName)

    /**
     * Answered entirely by platformMediaSource, which is built from the same api and
     * settingsRepository as this provider.
     */
    override fun supportsPlatformMedia(platformInternalName: String): Boolean =
        platformMediaSource.supportsPlatformMedia(platformInternalName)
}
