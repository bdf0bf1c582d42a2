/*
 * Fetches media for a platform, such as icons, logos and backgrounds, from the ScreenScraper
 * systems list and labels each item with a display category. A request first maps the platform's
 * internal name to a numeric system id and checks for user and developer credentials. Only then
 * does it call the API. The systems list is shared across calls through a volatile field, so later
 * requests reuse it. The entry whose id matches is then turned into deduplicated media results,
 * and any failure other than cancellation becomes an Error result.
 */
package com.obnelia.launcher.data.scraping.provider

import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.scraping.ScreenScraperSystemIds
import com.obnelia.launcher.data.scraping.api.ScreenScraperApi
import com.obnelia.launcher.data.scraping.models.ScreenScraperMedia
import com.obnelia.launcher.data.scraping.models.ScreenScraperSystemEntry
import java.util.concurrent.CancellationException

/**
 * Fetches platform media from ScreenScraper's systems list.
 *
 * The systems list is cached after the first successful call to avoid repeated API calls.
 */
class ScreenScraperPlatformMediaSource(
    private val api: ScreenScraperApi,
    private val settingsRepository: ScrapingSettingsRepository,
    private val devId: String = "YOUR_DEV_ID",
    private val devPassword: String = "YOUR_DEV_PASSWORD",
    private val softName: String = "ObneLia"
) : PlatformMediaProvider {

    override val providerId: String = "screenscraper"
    override val providerName: String = "ScreenScraper"

    /**
     * Stays null until a response contains a non-null systems list, so a response without one is
     * requested again on the next call.
     */
    @Volatile
    private var cachedSystems: List<ScreenScraperSystemEntry>? = null

    override fun supportsPlatformMedia(platformInternalName: String): Boolean =
        ScreenScraperSystemIds.isSupported(platformInternalName)

    /**
     * The checks run in order, and each returns Unsupported before any network call: unknown
     * platform, no stored user credentials, then blank developer credentials.
     */
    override suspend fun getPlatformMedia(platformInternalName: String, displayName: String): PlatformMediaFetchResult {
        val systemId = ScreenScraperSystemIds.getSystemId(platformInternalName)
            ?: return PlatformMediaFetchResult.Unsupported
        val credentials = settingsRepository.getScreenScraperCredentials()
            ?: return PlatformMediaFetchResult.Unsupported
        if (devId.isBlank() || devPassword.isBlank()) return PlatformMediaFetchResult.Unsupported

        return fetchPlatformMedia(systemId, credentials)
    }

    internal suspend fun fetchPlatformMedia(
        systemId: Int,
        credentials: Pair<String, String>
    ): PlatformMediaFetchResult {
        return try {
            val systems = cachedSystems ?: run {
                val response = api.getSystemsList(
                    devId = devId,
                    devPassword = devPassword,
                    softName = softName,
                    ssId = credentials.first,
                    ssPassword = credentials.second
                )
                val list = response.response?.systems
                if (list != null) cachedSystems = list
                // A missing list becomes empty here, which leads to Success with no media rather
                // than an Error.
                list.orEmpty()
            }
            mapSystemsResponse(systems, systemId)
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation reaches the caller instead of being reported as
            // an Error result.
            throw e
        } catch (e: Exception) {
            PlatformMediaFetchResult.Error(e)
        }
    }

    internal fun mapSystemsResponse(
        systems: List<ScreenScraperSystemEntry>,
        systemId: Int
    ): PlatformMediaFetchResult {
        // Entry ids are strings, so the numeric id is compared as text: systemId 1 matches id "1".
        // No match gives an empty Success.
        val system = systems.firstOrNull { it.id == systemId.toString() }
            ?: return PlatformMediaFetchResult.Success(emptyList())

        return PlatformMediaFetchResult.Success(mapSystemMedia(system.medias.orEmpty()))
    }

    internal fun mapSystemMedia(medias: List<ScreenScraperMedia>): List<PlatformMediaResult> {
        // distinctBy keeps the first item for each URL, so if two types share a URL, the first
        // type's category wins.
        return medias.map { media ->
            PlatformMediaResult(
                media.url,
                null,
                platformCategoryFor(media.type),
                providerId,
                providerName
            )
        }.distinctBy { it.url }
    }

    internal companion object {
        /**
         * Maps a ScreenScraper system media `type` field to a platform media category,
         * using prefix and substring matching for logo and background variants.
         */
        internal fun platformCategoryFor(type: String): PlatformMediaCategory {
            val t = type.lowercase()
            // Branches are tried in order, so "logo-bezel" becomes LOGO even though it contains
            // "bezel". Lowercasing makes "Wheel-Carbon" match the wheel prefix.
            return when {
                t == "icon" -> PlatformMediaCategory.ICON
                t == "fanart" -> PlatformMediaCategory.FANART
                t.startsWith("wheel") ||
                    t.startsWith("logo") ||
                    t == "boxlogo" -> PlatformMediaCategory.LOGO
                t in listOf("illustration", "photo") -> PlatformMediaCategory.CONSOLE_ART
                t == "background" || t.contains("bezel") -> PlatformMediaCategory.BACKGROUND
                t == "steamgrid" -> PlatformMediaCategory.BANNER
                else -> PlatformMediaCategory.OTHER
            }
        }
    }
}
