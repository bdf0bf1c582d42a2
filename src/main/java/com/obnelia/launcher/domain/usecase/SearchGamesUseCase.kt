/*
 * Turns a query, filters and sort choice into an ordered list of game tiles, and supplies genre
 * options and per-genre counts. search either loads recently played ROMs or runs a filtered
 * repository query, then has GetHomeDataUseCase build tiles and GameSearchRanker reorder them.
 * Genre lookups pass repository rows through the ranker's parsing helpers.
 */
package com.obnelia.launcher.domain.usecase

import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.ui.home.GameTile
import javax.inject.Inject

class SearchGamesUseCase @Inject constructor(
    private val romRepository: RomRepository,
    private val getHomeDataUseCase: GetHomeDataUseCase,
) {
    data class SearchResult(
        val games: List<GameTile>,
        val isDefaultRecents: Boolean,
    )

    suspend fun getGenreOptions(): List<String> =
        GameSearchRanker.parseGenreOptions(romRepository.getDistinctGenres())

    suspend fun getAvailableGenreCounts(platformIds: Set<String>): Map<String, Int> {
        /**
         * An empty platform set means counts are taken without any platform filter.
         */
        val counts = if (platformIds.isEmpty()) {
            romRepository.getGenreCounts()
        } else {
            romRepository.getGenreCountsForPlatforms(platformIds)
        }
        return GameSearchRanker.tallyGenreCounts(counts.map { it.scrapedGenre to it.gameCount })
    }

    fun refreshPlatformVisuals() {
        getHomeDataUseCase.clearVisualCache()
    }

    suspend fun search(
        query: String,
        filters: SearchFilters = SearchFilters(),
        sort: SearchSort = SearchSort.Relevance,
        sortDescending: Boolean = false,
        limit: Int = DEFAULT_RESULT_LIMIT,
    ): SearchResult {
        val safeQuery = query.trim()
        // Recents mode needs a blank query, no active filters and Relevance sort; picking any
        // other sort, even with no text, runs a filtered query instead.
        val isDefaultRecents = safeQuery.isEmpty() && filters.isEmpty &&
            sort == SearchSort.Relevance
        val rows = if (isDefaultRecents) {
            romRepository.getRecentlyPlayedRoms(RECENTS_LIMIT)
        } else {
            romRepository.searchRomsFiltered(
                query = safeQuery,
                platformIds = filters.platformIds,
                favoritesOnly = filters.favoritesOnly,
                genres = filters.genres,
                sortKey = sort.key,
                sortDescending = sortDescending,
                limit = limit,
            )
        }
        val tiles = getHomeDataUseCase.buildGameTiles(rows)
        // Recents keep the order the repository returned; every other result is re-sorted in
        // memory by GameSearchRanker using the trimmed query.
        val ordered = if (isDefaultRecents) {
            tiles
        } else {
            GameSearchRanker.sort(
                games = tiles,
                sort = sort,
                descending = sortDescending,
                query = safeQuery,
            )
        }
        return SearchResult(games = ordered, isDefaultRecents = isDefaultRecents)
    }

    /**
     * Maps each sort to the key string passed to searchRomsFiltered; the when is exhaustive, so a
     * new SearchSort value must be added here.
     */
    private val SearchSort.key: String
        get() = when (this) {
            SearchSort.Relevance -> "relevance"
            SearchSort.Title -> "title"
            SearchSort.RecentlyPlayed -> "recent"
            SearchSort.ReleaseDate -> "release"
        }

    companion object {
        const val DEFAULT_RESULT_LIMIT = 300
        /**
         * Recents mode ignores the caller's limit and requests this many rows.
         */
        const val RECENTS_LIMIT = 20
    }
}
