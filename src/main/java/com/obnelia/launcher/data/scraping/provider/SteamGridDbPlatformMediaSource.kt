package com.obnelia.launcher.data.scraping.provider

import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.scraping.SgdbPlatformEntry
import com.obnelia.launcher.data.scraping.SteamGridDbPlatformQueries
import com.obnelia.launcher.data.scraping.api.SteamGridDbApi
import com.obnelia.launcher.data.scraping.models.GridImage
import com.obnelia.launcher.data.scraping.models.HeroImage
import com.obnelia.launcher.data.scraping.models.IconImage
import com.obnelia.launcher.data.scraping.models.LogoImage
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * SteamGridDB-backed [PlatformMediaProvider]. Resolves a SteamGridDB game id
 * for a platform folder (baked per-platform id, else the [SteamGridDbPlatformQueries]
 * text query) and fans out the grids/heroes/logos/icons endpoints concurrently.
 */
class SteamGridDbPlatformMediaSource(
    private val api: SteamGridDbApi,
    private val settingsRepository: ScrapingSettingsRepository,
    /** Per-platform lookup; injectable. */
    private val lookupEntry: (String) -> SgdbPlatformEntry? = SteamGridDbPlatformQueries::getEntry,
) : PlatformMediaProvider {

    override val providerId: String = "steamgriddb"
    override val providerName: String = "SteamGridDB"

    /** Caches the resolved game ids per platform so only the first fetch searches. */
    private val resolvedGameIds = ConcurrentHashMap<String, List<Int>>()

    /**
     * Every platform is claimed; the API-key check happens per fetch instead.
     */
    override fun supportsPlatformMedia(platformInternalName: String): Boolean = true

    override suspend fun getPlatformMedia(
        platformInternalName: String,
        displayName: String,
    ): PlatformMediaFetchResult {
        // A null or blank key yields Unsupported before any network call, not an Error.
        if (!isConfigured()) return PlatformMediaFetchResult.Unsupported
        return try {
            // A failed search lands in the Error branch below, while per-endpoint failures are
            // absorbed by safeFetch and only shrink the result.
            val gameIds = resolveGameIds(platformInternalName, displayName)
            if (gameIds.isEmpty()) {
                return PlatformMediaFetchResult.Success(emptyList())
            }
            // Several ids can return the same image, so duplicates are dropped by url, keeping the
            // first seen: earlier ids win, then the category order from mapMedia.
            coroutineScope {
                // Fan out one four-endpoint fetch per resolved id, then merge.
                val results = gameIds
                    .map { gameId -> async { fetchMediaForId(gameId) } }
                    .awaitAll()
                    .flatten()
                    .distinctBy { it.url }
                PlatformMediaFetchResult.Success(results)
            }
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation still propagates; the generic Exception catch
            // below would otherwise turn it into an Error result.
            throw e
        } catch (e: Exception) {
            // Network / parse failure → soft Error.
            PlatformMediaFetchResult.Error(e)
        }
    }

    private fun isConfigured(): Boolean = !settingsRepository.getApiKey("steamgriddb").isNullOrBlank()

    /**
     * Resolves the SteamGridDB game ids for a platform: baked-in per-platform
     * ids win, then a cached result, otherwise a text search by the entry's
     * query (or the display name) whose first hit is memoised so the search
     * happens only once.
     */
    private suspend fun resolveGameIds(platformInternalName: String, displayName: String): List<Int> {
        val entry = lookupEntry(platformInternalName)
        // Baked ids bypass the cache entirely. An empty baked list counts as absent and falls
        // through to the search.
        if (entry != null && entry.gameIds != null && entry.gameIds.isNotEmpty()) {
            return entry.gameIds
        }

        // Only search results are cached, and only non-empty ones, so a platform whose search
        // finds nothing searches again on every call. Two concurrent first calls may both search;
        // the later write wins.
        resolvedGameIds[platformInternalName]?.let { return it }

        val query = entry?.query ?: displayName
        // A blank query yields an empty result without calling the API and is not cached.
        if (query.isBlank()) return emptyList()

        val response = api.searchGames(query, null)
        // Only the top search hit is used, so at most one id comes from searching.
        val firstId = response.data?.firstOrNull()?.id ?: return emptyList()
        val ids = listOf(firstId)
        resolvedGameIds[platformInternalName] = ids
        return ids
    }

    /**
     * Fetch the four endpoints for one game id concurrently, each tolerating
     * an empty/null `data` array and its own soft failure, then map the union
     * into [PlatformMediaResult]s in Background / Logo / Icon / grid order.
     */
    private suspend fun fetchMediaForId(gameId: Int): List<PlatformMediaResult> = coroutineScope {
        val grids = async { safeFetch { api.getGrids(gameId).data } }
        val heroes = async { safeFetch { api.getHeroes(gameId).data } }
        val logos = async { safeFetch { api.getLogos(gameId).data } }
        val icons = async { safeFetch { api.getIcons(gameId).data } }

        // All four requests are already running, so awaiting in sequence waits only as long as the
        // slowest one. None of these awaits throws except on cancellation.
        val gridList = grids.await()
        val heroList = heroes.await()
        val logoList = logos.await()
        val iconList = icons.await()

        mapMedia(
            grids = gridList,
            heroes = heroList,
            logos = logoList,
            icons = iconList,
            providerId = providerId,
            providerName = providerName,
        )
    }

    /** Runs one endpoint fetch, treating a null `data` array as empty and any
     *  failure as an empty list so one bad endpoint never sinks the rest. */
    private inline fun <T> safeFetch(block: () -> List<T>?): List<T> = try {
        block() ?: emptyList()
    } catch (e: CancellationException) {
        // Cancellation must escape here too, or a cancelled fetch would read as an empty endpoint
        // and the parent would carry on.
        throw e
    } catch (e: Exception) {
        emptyList()
    }

    companion object {
        /**
         * Pure mapping from the four SteamGridDB endpoint result lists to
         * [PlatformMediaResult]s. Iteration order is preserved: heroes
         * (Background), then logos (Logo), then icons (Icon), then grids whose
         * taller-than-wide images slot into BoxArt and the rest into Banner.
         */
        internal fun mapMedia(
            grids: List<GridImage>,
            heroes: List<HeroImage>,
            logos: List<LogoImage>,
            icons: List<IconImage>,
            providerId: String,
            providerName: String,
        ): List<PlatformMediaResult> {
            // Insertion order is the result order: Background, Logo, Icon, then grids.
            val results = ArrayList<PlatformMediaResult>()

            for (hero in heroes) {
                results.add(
                    PlatformMediaResult(
                        url = hero.url,
                        thumbnailUrl = hero.thumb,
                        category = PlatformMediaCategory.BACKGROUND,
                        providerId = providerId,
                        providerName = providerName,
                        width = hero.width,
                        height = hero.height,
                    )
                )
            }

            for (logo in logos) {
                results.add(
                    PlatformMediaResult(
                        url = logo.url,
                        thumbnailUrl = logo.thumb,
                        category = PlatformMediaCategory.LOGO,
                        providerId = providerId,
                        providerName = providerName,
                        width = logo.width,
                        height = logo.height,
                    )
                )
            }

            for (icon in icons) {
                results.add(
                    PlatformMediaResult(
                        url = icon.url,
                        thumbnailUrl = icon.thumb,
                        category = PlatformMediaCategory.ICON,
                        providerId = providerId,
                        providerName = providerName,
                        width = icon.width,
                        height = icon.height,
                    )
                )
            }

            for (grid in grids) {
                // Strictly taller than wide is BoxArt: 600x900 is BoxArt, while 920x430 and a
                // square 512x512 are both Banner.
                val category = if (grid.height > grid.width) {
                    PlatformMediaCategory.BOXART
                } else {
                    PlatformMediaCategory.BANNER
                }
                results.add(
                    PlatformMediaResult(
                        url = grid.url,
                        thumbnailUrl = grid.thumb,
                        category = category,
                        providerId = providerId,
                        providerName = providerName,
                        width = grid.width,
                        height = grid.height,
                    )
                )
            }

            return results
        }
    }
}
