/*
 * Backs a game search screen by keeping one immutable SearchUiState in a StateFlow that every
 * public action rewrites with update. Two collectors started in init react to that flow: one
 * reruns the search when the trimmed query, filters, sort or refresh token change, and the other
 * reloads genre counts when the selected platforms change. Favorite toggles are shown at once,
 * confirmed through the rom repository, and remembered as overrides so that a search which began
 * before confirmation cannot show a stale favorite flag. A shared operation counter orders
 * searches against confirmations. onOpened bumps the refresh token to force a new search and
 * reloads the filter options.
 */
package com.obnelia.launcher.ui.home.viewmodels

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.domain.usecase.SearchFilters
import com.obnelia.launcher.domain.usecase.SearchGamesUseCase
import com.obnelia.launcher.domain.usecase.SearchSort
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.events.DataEvent
import com.obnelia.launcher.events.GameUpdateType
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.SystemCollections
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class SearchViewModel @Inject constructor(
    private val searchGamesUseCase: SearchGamesUseCase,
    private val platformRepository: PlatformRepository,
    private val romRepository: RomRepository,
    private val appEventBus: AppEventBus
) : ViewModel() {

    /**
     * One choice in the platform filter; loadFilterOptions builds these only from visible
     * platforms that are not system collections.
     */
    data class PlatformOption(
        val id: String,
        val name: String
    )

    /**
     * isLoading starts true so the first render shows loading until the first search finishes;
     * refreshToken carries no data and only makes an otherwise identical search trigger distinct.
     */
    data class SearchUiState(
        val query: String = "",
        val filters: SearchFilters = SearchFilters(),
        val sort: SearchSort = SearchSort.Relevance,
        val sortDescending: Boolean = false,
        val results: List<GameTile> = emptyList(),
        val isLoading: Boolean = true,
        val isDefaultRecents: Boolean = true,
        val platformOptions: List<PlatformOption> = emptyList(),
        val platformNames: Map<String, String> = emptyMap(),
        val genreOptions: List<String> = emptyList(),
        val availableGenreCounts: Map<String, Int> = emptyMap(),
        val refreshToken: Int = 0
    )

    private val _uiState = MutableStateFlow(SearchUiState())
    val uiState: StateFlow<SearchUiState> = _uiState.asStateFlow()

    /**
     * confirmedAtOp is null while the repository call is pending and holds the opSequence value
     * once the answer arrives.
     */
    private data class FavoriteOverride(
        val isFavorite: Boolean,
        val confirmedAtOp: Long?
    )

    /**
     * Keyed by overrideKey. Entries are added by onToggleFavorite, removed on failure, and pruned
     * by applyFavoriteOverrides.
     */
    private val favoriteOverrides = mutableMapOf<String, FavoriteOverride>()
    /**
     * Shared counter that orders searches against favorite confirmations. Example: a search starts
     * at op 3 and a toggle is confirmed at op 4, so that search still gets the override; the next
     * search starts at op 5, and the override (4 < 5) is dropped because that result was fetched
     * after confirmation.
     */
    private var opSequence: Long = 0L

    /**
     * Holds only the state that should start a search; results and isLoading are left out so the
     * collector's own writes compare equal under distinctUntilChanged and do not start another
     * search.
     */
    private data class SearchTrigger(
        val query: String,
        val filters: SearchFilters,
        val sort: SearchSort,
        val sortDescending: Boolean,
        val refreshToken: Int
    )

    /**
     * Both collectors receive the current state at once, so a first search and a first genre-count
     * load run with the defaults.
     */
    init {
        observeSearchTriggers()
        observeAvailableGenres()
    }

    private fun observeAvailableGenres() {
        viewModelScope.launch {
            _uiState
                .map { it.filters.platformIds }
                .distinctUntilChanged()
                .collectLatest { platformIds ->
                    try {
                        val counts = searchGamesUseCase.getAvailableGenreCounts(platformIds)
                        _uiState.update { it.copy(availableGenreCounts = counts) }
                    } catch (e: CancellationException) {
                        // Cancellation is rethrown so that collectLatest and viewModelScope can
                        // stop this work; only other failures are logged.
                        throw e
                    } catch (e: Exception) {
                        Log.e(TAG, "Failed to load available genre counts", e)
                    }
                }
        }
    }

    @OptIn(FlowPreview::class)
    private fun observeSearchTriggers() {
        viewModelScope.launch {
            // Trimming makes "mario " and "mario" the same trigger, so trailing spaces do not
            // rerun the search.
            _uiState
                .map { state ->
                    SearchTrigger(
                        query = state.query.trim(),
                        filters = state.filters,
                        sort = state.sort,
                        sortDescending = state.sortDescending,
                        refreshToken = state.refreshToken
                    )
                }
                .distinctUntilChanged()
                // Debounce typed queries; an empty query is searched immediately.
                .debounce { if (it.query.isEmpty()) 0L else QUERY_DEBOUNCE_MS }
                .collectLatest { trigger ->
                    _uiState.update { it.copy(isLoading = true) }

                    // Operation sequence at the start of this search
                    opSequence++
                    val searchStartOp = opSequence

                    try {
                        val result = searchGamesUseCase.search(
                            query = trigger.query,
                            filters = trigger.filters,
                            sort = trigger.sort,
                            sortDescending = trigger.sortDescending
                        )
                        // The op number is taken before the call, so overrides confirmed while
                        // this search ran are still applied to its result.
                        _uiState.update {
                            it.copy(
                                results = applyFavoriteOverrides(result.games, searchStartOp),
                                isLoading = false,
                                isDefaultRecents = result.isDefaultRecents
                            )
                        }
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        Log.e(TAG, "Search failed for query='${trigger.query}'", e)
                        // A failure clears the results and sets isDefaultRecents to false, so the
                        // screen shows an empty search rather than the recents.
                        _uiState.update { it.copy(results = emptyList(), isLoading = false, isDefaultRecents = false) }
                    }
                }
        }
    }

    // Saved scroll and focus position of the result list
    var savedScrollIndex: Int = 0
        private set
    var savedScrollOffset: Int = 0
        private set
    /**
     * -1 means no result is focused.
     */
    var savedFocusedIndex: Int = -1
        private set

    fun saveScrollPosition(index: Int, offset: Int) {
        savedScrollIndex = index
        savedScrollOffset = offset
    }

    fun saveFocusedResultIndex(index: Int) {
        savedFocusedIndex = index
    }

    /**
     * Incrementing refreshToken ensures that a search runs even when the query, filters and sort
     * are unchanged. With resetState, the state is rebuilt from defaults (empty query, no filters,
     * Relevance, isLoading true), and only the loaded platform and genre data is kept.
     */
    fun onOpened(resetState: Boolean = true) {
        searchGamesUseCase.refreshPlatformVisuals()
        
        if (resetState) {
            savedScrollIndex = 0
            savedScrollOffset = 0
            savedFocusedIndex = -1
        }
        
        _uiState.update { state ->
            if (resetState) {
                SearchUiState(
                    platformOptions = state.platformOptions,
                    platformNames = state.platformNames,
                    genreOptions = state.genreOptions,
                    availableGenreCounts = state.availableGenreCounts,
                    refreshToken = state.refreshToken + 1
                )
            } else {
                state.copy(refreshToken = state.refreshToken + 1)
            }
        }
        // Filter options are reloaded on every open, so platform visibility or order changes made
        // elsewhere are picked up.
        loadFilterOptions()
    }

    fun onQueryChanged(query: String) {
        _uiState.update { it.copy(query = query) }
    }

    /**
     * Replaces the selection with a single platform; null gives an empty set, which clears the
     * filter.
     */
    fun onPlatformFilterChanged(platformId: String?) {
        _uiState.update {
            it.copy(filters = it.filters.copy(platformIds = setOfNotNull(platformId)))
        }
    }

    /**
     * Adds the platform if it is absent and removes it if it is present, so the selection can hold
     * several platforms.
     */
    fun onPlatformFilterToggled(platformId: String) {
        _uiState.update {
            val current = it.filters.platformIds
            val next = if (platformId in current) current - platformId else current + platformId
            it.copy(filters = it.filters.copy(platformIds = next))
        }
    }

    fun onPlatformFiltersCleared() {
        _uiState.update {
            it.copy(filters = it.filters.copy(platformIds = emptySet()))
        }
    }

    fun onFavoritesOnlyToggled() {
        _uiState.update {
            it.copy(filters = it.filters.copy(favoritesOnly = !it.filters.favoritesOnly))
        }
    }

    fun onGenreFilterToggled(genre: String) {
        _uiState.update {
            val current = it.filters.genres
            val newGenres = if (genre in current) current - genre else current + genre
            it.copy(filters = it.filters.copy(genres = newGenres))
        }
    }

    fun onGenreFiltersCleared() {
        _uiState.update {
            it.copy(filters = it.filters.copy(genres = emptySet()))
        }
    }

    fun onSortChanged(sort: SearchSort, descending: Boolean) {
        _uiState.update { it.copy(sort = sort, sortDescending = descending) }
    }

    /**
     * Interpolating a null platformId gives the text "null", but onToggleFavorite never stores an
     * override without a platform.
     */
    private fun overrideKey(romId: String, platformId: String?): String =
        "${platformId}:$romId"

    /**
     * Drops overrides whose confirmation came before this search started, since that search read
     * data after the change. It keeps pending overrides and later confirmations and lays them over
     * matching tiles. It returns the list unchanged when no overrides remain.
     */
    private fun applyFavoriteOverrides(games: List<GameTile>, searchStartOp: Long): List<GameTile> {
        if (favoriteOverrides.isEmpty()) return games

        favoriteOverrides.entries.removeAll { (_, override) ->
            override.confirmedAtOp != null && override.confirmedAtOp < searchStartOp
        }

        if (favoriteOverrides.isEmpty()) return games

        return games.map { game ->
            val override = favoriteOverrides[overrideKey(game.id, game.platformId)]
            if (override != null && game.isFavorite != override.isFavorite) {
                game.copy(isFavorite = override.isFavorite)
            } else {
                game
            }
        }
    }

    /**
     * Tiles without a platformId are ignored. The flag is flipped in the UI before the repository
     * answers and reverted if the call fails.
     */
    fun onToggleFavorite(game: GameTile) {
        val platformId = game.platformId ?: return
        val key = overrideKey(game.id, platformId)
        val optimisticValue = !game.isFavorite

        // Set optimistic override
        favoriteOverrides[key] = FavoriteOverride(isFavorite = optimisticValue, confirmedAtOp = null)

        // Apply optimistic value immediately to current UI state
        _uiState.update { state ->
            state.copy(
                results = applyFavoriteStatus(state.results, game.id, platformId, optimisticValue)
            )
        }

        viewModelScope.launch {
            try {
                // The repository returns the resulting favorite flag, which is treated as
                // authoritative over the optimistic guess.
                val authoritativeValue = romRepository.toggleFavorite(game.id, platformId)
                // Numbered after the repository call, so only searches that start from now on
                // treat this override as already reflected.
                opSequence++
                val currentOp = opSequence
                favoriteOverrides[key] = FavoriteOverride(isFavorite = authoritativeValue, confirmedAtOp = currentOp)

                // If the authoritative value differs from what we showed, apply it to current UI state
                if (authoritativeValue != optimisticValue) {
                    _uiState.update { state ->
                        state.copy(
                            results = applyFavoriteStatus(state.results, game.id, platformId, authoritativeValue)
                        )
                    }
                }

                // Broadcasts the confirmed value so that other screens holding this game can
                // update.
                appEventBus.tryEmitData(
                    DataEvent.GameUpdated(
                        romId = game.id,
                        platformId = platformId,
                        updateType = GameUpdateType.FAVORITE_CHANGED,
                        favoriteStatus = authoritativeValue
                    )
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "Failed to toggle favorite for ${game.id}", e)
                // Removing the override stops later searches from applying the failed value;
                // !optimisticValue equals the tile's original flag.
                favoriteOverrides.remove(key)
                // Revert optimistic value on UI
                _uiState.update { state ->
                    state.copy(
                        results = applyFavoriteStatus(state.results, game.id, platformId, !optimisticValue)
                    )
                }
            }
        }
    }

    /**
     * platformNames covers every platform, including hidden ones and system collections, while the
     * selectable options are filtered and sorted by order. A failure leaves the previous options
     * untouched.
     */
    private fun loadFilterOptions() {
        viewModelScope.launch {
            try {
                val platforms = platformRepository.getAllPlatformsList()
                val options = platforms
                    .filter { it.isVisible && !SystemCollections.isSystemCollection(it.id) }
                    .sortedBy { it.order }
                    .map { PlatformOption(id = it.id, name = it.displayName) }
                val names = platforms.associate { it.id to it.displayName }
                val genres = searchGamesUseCase.getGenreOptions()
                _uiState.update { it.copy(platformOptions = options, platformNames = names, genreOptions = genres) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "Failed to load search filter options", e)
            }
        }
    }

    companion object {
        private const val TAG = "SearchViewModel"
        // Debounce delay for search queries (ms).
        const val QUERY_DEBOUNCE_MS = 150L

        /**
         * Matches on both rom id and platform id, so the same rom id on another platform is left
         * alone. It returns a new list in which unmatched tiles are the same instances.
         */
        internal fun applyFavoriteStatus(
            results: List<GameTile>,
            romId: String,
            platformId: String?,
            isFavorite: Boolean
        ): List<GameTile> = results.map { game ->
            if (game.id == romId && game.platformId == platformId) {
                game.copy(isFavorite = isFavorite)
            } else {
                game
            }
        }
    }
}
