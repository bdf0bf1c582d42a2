/*
 * Builds the theme catalog screen's data by fetching a registry of theme repos, fetching each
 * repo's index at the same time and merging them by theme id. Each merged entry is then joined
 * with the locally installed themes to get an install state and an app-version compatibility flag.
 * A successful fetch overwrites the cached index. A failed one falls back to that cache. The
 * parser is shared by registry parsing, index parsing, cache encoding and cache decoding.
 */
package com.obnelia.launcher.data.themes

import android.util.Log
import com.obnelia.launcher.data.dao.ThemeDao
import com.obnelia.launcher.data.entities.InstalledTheme
import com.obnelia.launcher.diagnostics.AppDiagnostics
import com.obnelia.launcher.domain.theme.CatalogEntry
import com.obnelia.launcher.domain.theme.CatalogRepo
import com.obnelia.launcher.domain.theme.ThemeVersionGate
import java.io.IOException
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.supervisorScope

/**
 * The multi-repo theme catalog. Loads the repo registry, fetches every registered repo's
 * theme index concurrently and merges them (first registry repo wins an id collision):
 * one unreachable repo never blanks the whole catalog — it is skipped, reported, and the
 * rest still show.
 *
 * Offline contract: a failed refresh serves the last cached merged index; if nothing was
 * cached, the load is a failure.
 */
@Singleton
class ThemeCatalogRepository @Inject constructor(
    private val source: ThemeCatalogSource,
    private val themeDao: ThemeDao,
    private val cacheStore: ThemeCatalogCacheStore,
    private val diagnostics: AppDiagnostics,
) {
    private val parser = ThemeCatalogParser()

    /**
     * Cancellation is rethrown so that coroutine cancellation propagates instead of being reported
     * as an ordinary failed Result; every other exception, including a DAO failure, becomes
     * Result.failure.
     */
    suspend fun loadCatalog(currentAppVersion: String): Result<CatalogLoad> = try {
        Result.success(load(currentAppVersion))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    private suspend fun load(currentAppVersion: String): CatalogLoad {
        // Installed themes are read once, before any network work, and keyed by id so that each
        // catalog entry's lookup in buildCatalogItems is a map hit.
        val installedById = themeDao.getInstalledThemes().associateBy { it.id }
        val entries = try {
            fetchMergedEntries()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // If the cache is missing or unparseable, readCachedEntries returns null and the
            // original fetch error is kept as the cause of the thrown IOException.
            val cached = readCachedEntries()
                ?: throw IOException("Theme catalog unavailable and nothing cached", e)
            Log.w(TAG, "Catalog refresh failed; serving ${cached.size} cached entries", e)
            diagnostics.recordEvent(
                DIAGNOSTICS_CATEGORY,
                "Catalog refresh failed; served ${cached.size} cached entries"
            )
            return CatalogLoad(
                items = buildCatalogItems(cached, installedById, currentAppVersion),
                fromCache = true
            )
        }
        val items = buildCatalogItems(entries, installedById, currentAppVersion)
        // The cache is written only on the fresh path, after items are built. An empty merge is
        // also written, which replaces any earlier cached list.
        cacheStore.write(parser.encodeThemeIndex(entries))
        return CatalogLoad(items = items, fromCache = false)
    }

    /**
     * Fetch the registry + every listed repo index concurrently. Throws when the registry
     * is unusable or EVERY repo failed to load; returns the merged list otherwise,
     * recording per-repo skips as diagnostics events.
     */
    private suspend fun fetchMergedEntries(): List<CatalogEntry> {
        val registry = when (val result = parser.parseRegistry(source.fetchJson(source.registryUrl))) {
            is ThemeRegistryParseResult.Success -> result.registry
            is ThemeRegistryParseResult.Invalid ->
                throw IOException("Invalid catalog: ${result.reason}")
        }
        // Repos beyond the first MAX_REPOS in registry order are ignored, which caps the number of
        // concurrent fetches.
        val repos = registry.repos.take(MAX_REPOS)
        if (registry.repos.size > repos.size) {
            diagnostics.recordEvent(
                DIAGNOSTICS_CATEGORY,
                "Registry lists ${registry.repos.size} repos; only the first $MAX_REPOS are loaded"
            )
        }
        // With no repos, the result is an empty but successful catalog rather than the all-failed
        // error below.
        if (repos.isEmpty()) return emptyList()
        // The supervisorScope keeps a failing child from cancelling its siblings;
        // fetchRepoEntriesOrNull already turns failures into null, so in practice mostly
        // cancellation crosses this boundary.
        val results = supervisorScope {
            repos.map { repo -> async { repo to fetchRepoEntriesOrNull(repo) } }.awaitAll()
        }
        // Partial failure is tolerated. For example, with 3 repos where 2 return null, the merge
        // still runs on the one that loaded.
        if (results.all { it.second == null }) {
            throw IOException("All ${repos.size} theme repos failed to load")
        }
        return mergeFirstWins(results)
    }

    /** One repo's entries, or null (with a logged diagnostics event) when unusable. */
    private suspend fun fetchRepoEntriesOrNull(repo: CatalogRepo): List<CatalogEntry>? {
        return try {
            when (val result = parser.parseThemeIndex(source.fetchJson(repo.indexUrl))) {
                is ThemeCatalogParseResult.Success -> result.catalog.themes
                is ThemeCatalogParseResult.Invalid -> {
                    recordRepoFailure(repo, result.reason)
                    null
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "Theme repo '${repo.name}' failed to load", e)
            // Exceptions with no message are reported by their class simple name, so the
            // diagnostics reason is never empty.
            recordRepoFailure(repo, e.message ?: e.javaClass.simpleName)
            null
        }
    }

    private fun recordRepoFailure(repo: CatalogRepo, reason: String) {
        diagnostics.recordEvent(
            DIAGNOSTICS_CATEGORY,
            "Theme repo '${repo.name}' skipped (${repo.indexUrl}): $reason"
        )
    }

    /** Registry order preserved; a colliding theme id keeps the earlier-listed repo. */
    private fun mergeFirstWins(
        results: List<Pair<CatalogRepo, List<CatalogEntry>?>>
    ): List<CatalogEntry> {
        // Each value keeps the winning repo name alongside the entry, so a later duplicate's
        // diagnostics event can name the repo that was listed first.
        val byId = LinkedHashMap<String, Pair<CatalogEntry, String>>()
        for ((repo, entries) in results) {
            for (entry in entries.orEmpty()) {
                val existing = byId[entry.id]
                if (existing == null) {
                    byId[entry.id] = entry to repo.name
                } else {
                    diagnostics.recordEvent(
                        DIAGNOSTICS_CATEGORY,
                        "Duplicate theme id '${entry.id}' from '${repo.name}' dropped; " +
                            "'${existing.second}' is listed first"
                    )
                }
            }
        }
        // Insertion order is kept. Repo A [x, y] and repo B [y, z] give [x, y from A, z].
        return byId.values.map { it.first }
    }

    private suspend fun readCachedEntries(): List<CatalogEntry>? {
        // A missing cache and an invalid cache both yield null, which load treats as having
        // nothing to serve.
        val json = cacheStore.read() ?: return null
        return when (val result = parser.parseThemeIndex(json)) {
            is ThemeCatalogParseResult.Success -> result.catalog.themes
            is ThemeCatalogParseResult.Invalid -> {
                Log.w(TAG, "Cached theme catalog unusable: ${result.reason}")
                null
            }
        }
    }

    companion object {
        private const val TAG = "ThemeCatalogRepo"
        private const val DIAGNOSTICS_CATEGORY = "themes"
        private const val MAX_REPOS = 64

        /**
         * This is pure, with no I/O. It is used for both the fresh and the cached entries, so both
         * paths label themes the same way.
         */
        internal fun buildCatalogItems(
            entries: List<CatalogEntry>,
            installedById: Map<String, InstalledTheme>,
            currentAppVersion: String
        ): List<CatalogThemeItem> = entries.map { entry ->
            val installed = installedById[entry.id]
            val state = when {
                installed == null -> ThemeInstallState.NOT_INSTALLED
                // Only a strictly lower installed version counts as outdated. Installed 2 against
                // catalog 3 gives UPDATE_AVAILABLE, while 3 against 3, or an installed version
                // newer than the catalog's, gives INSTALLED.
                installed.version < entry.version -> ThemeInstallState.UPDATE_AVAILABLE
                else -> ThemeInstallState.INSTALLED
            }
            // Compatibility is computed separately from install state, so an installed or
            // updatable theme can still be marked incompatible with the current app version.
            CatalogThemeItem(
                entry = entry,
                installState = state,
                compatible = ThemeVersionGate.meetsMinAppVersion(
                    currentAppVersion,
                    entry.minAppVersion
                )
            )
        }
    }
}
