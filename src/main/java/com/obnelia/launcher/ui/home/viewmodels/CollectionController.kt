package com.obnelia.launcher.ui.home.viewmodels

import android.util.Log
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.data.repository.UserCollectionRepository
import com.obnelia.launcher.domain.usecase.GetHomeDataUseCase
import com.obnelia.launcher.events.DataEvent
import com.obnelia.launcher.ui.home.GameTile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

/**
 * Controller for user-collection data, preview counts, navigation,
 * and collection content refreshing (loading, previews, visual refresh,
 * platform/game-based invalidation).
 */
class CollectionController(
    private val scope: CoroutineScope,
    internal val userCollectionRepository: UserCollectionRepository,
    internal val getHomeDataUseCase: GetHomeDataUseCase,
    private val platformCache: PlatformGamesCache
) {
    private companion object {
        /**
         * Number of tiles fetched for each collection preview; the deferred removal path also
         * trims previews to this size.
         */
        const val CollectionPreviewLimit = 5
        /**
         * Each pass of the collection-games-changed loop waits this long before draining the
         * queued events, so events arriving inside that window are handled together.
         */
        const val CollectionGamesChangedDebounceMs = 120L
        /**
         * Handed to computeInlineCollectionMembershipDelta together with the recently-removed map;
         * this class never checks the map's size itself.
         */
        const val RecentlyRemovedGameCacheMaxSize = 256
    }

    // ==================== State Flows ====================

    internal val _userCollections = MutableStateFlow<List<UserCollection>>(emptyList())
    val userCollections: StateFlow<List<UserCollection>> = _userCollections.asStateFlow()

    /**
     * SharingStarted.Eagerly starts collecting in scope right away, so the value stays current
     * even with no subscribers; each emission rebuilds a HashSet of the collection ids.
     */
    val userCollectionIdsFlow = _userCollections
        .map { collections -> collections.mapTo(HashSet()) { it.id } }
        .stateIn(
            scope = scope,
            started = SharingStarted.Eagerly,
            initialValue = emptySet()
        )

    /**
     * Hot snapshot of collection IDs for synchronous call sites.
     *
     * Returns the latest value materialized by [userCollectionIdsFlow]. Until the first
     * upstream emission this is the StateFlow's initial value, `emptySet()`.
     */
    val userCollectionIds: Set<String>
        get() = userCollectionIdsFlow.value

    /**
     * Null means no collection is open; isInsideCollection and several refresh paths read this to
     * decide whether the full game list must be kept current.
     */
    private val _selectedCollectionId = MutableStateFlow<String?>(null)
    val selectedCollectionId: StateFlow<String?> = _selectedCollectionId.asStateFlow()

    /**
     * Keyed by collection id. The deferred path edits a count only when an entry already exists.
     */
    private val _collectionGameCounts = MutableStateFlow<Map<String, Int>>(emptyMap())
    val collectionGameCounts: StateFlow<Map<String, Int>> = _collectionGameCounts.asStateFlow()

    /**
     * Holds at most CollectionPreviewLimit tiles per collection id, and the preview refresh
     * helpers only touch keys already present here.
     */
    internal val _collectionPreviewGames = MutableStateFlow<Map<String, List<GameTile>>>(emptyMap())
    val collectionPreviewGames: StateFlow<Map<String, List<GameTile>>> =
        _collectionPreviewGames.asStateFlow()

    /**
     * Full tile list for the open collection, or empty when none is open.
     */
    private val _selectedCollectionGames = MutableStateFlow<List<GameTile>>(emptyList())
    val selectedCollectionGames: StateFlow<List<GameTile>> = _selectedCollectionGames.asStateFlow()

    // ==================== Private Mutable Bookkeeping ====================

    private var loadCollectionDataJob: Job? = null
    /**
     * At most one refresh job per collection id; starting a new one cancels the previous job for
     * that id.
     */
    private val collectionRefreshJobs = mutableMapOf<String, Job>()
    private var collectionGamesChangedJob: Job? = null
    /**
     * Keyed by collection id, so a later event for the same collection replaces an earlier one
     * that has not been drained yet.
     */
    private val pendingCollectionGamesChangedEvents = mutableMapOf<String, DataEvent.CollectionGamesChanged>()
    /**
     * Linked map, so entries keep insertion order. It is read and edited only through the inline
     * delta and deletion paths.
     */
    private val recentlyRemovedCollectionGames = linkedMapOf<CollectionGameKey, RemovedCollectionGame>()
    /**
     * Collections whose refresh was postponed while another collection is open; flushed by
     * exitCollection. Being a set, repeated events for one id collapse into a single refresh.
     */
    private val deferredCollectionRefreshIds = mutableSetOf<String>()

    // ==================== Loading ====================

    fun observeUserCollections() {
        // Collects for as long as scope lives. Every repository emission replaces the list and
        // reloads all counts and previews.
        scope.launch {
            userCollectionRepository.getAllCollections().collect { collections ->
                _userCollections.value = collections

                // Reload counts and previews for every emission
                loadCollectionData(collections)
            }
        }
    }

    fun loadCollectionData(collections: List<UserCollection>) {
        // Cancelling the earlier load means a slower, older pass cannot resume after withContext
        // and overwrite the results of a newer one.
        loadCollectionDataJob?.cancel()
        loadCollectionDataJob = scope.launch {
            val (counts, previews) = withContext(Dispatchers.IO) {
                val nextCounts = mutableMapOf<String, Int>()
                val nextPreviews = mutableMapOf<String, List<GameTile>>()

                // Queries run one collection after another: one count per collection plus one
                // preview chunk for each non-empty collection.
                collections.forEach { collection ->
                    val gameCount =
                        userCollectionRepository.countGamesInCollection(collection.id)

                    nextCounts[collection.id] = gameCount
                    // A count of zero or less skips the tile query and stores an empty preview.
                    nextPreviews[collection.id] = if (gameCount > 0) {
                        getHomeDataUseCase.getUserCollectionGameTilesChunk(
                            collectionId = collection.id,
                            limit = CollectionPreviewLimit,
                            offset = 0
                        )
                    } else {
                        emptyList()
                    }
                }

                Pair(nextCounts, nextPreviews)
            }

            // Both maps are replaced wholesale, so collections missing from the latest list drop
            // out of counts and previews.
            _collectionGameCounts.value = counts
            _collectionPreviewGames.value = previews
        }
    }

    private fun refreshCollectionData(collectionId: String) {
        collectionRefreshJobs.remove(collectionId)?.cancel()
        val job = scope.launch {
            // Read before the IO work, because only the open collection needs its full game list
            // reloaded.
            val refreshSelectedCollectionGames = _selectedCollectionId.value == collectionId
            val (count, previews, selectedGames) = withContext(Dispatchers.IO) {
                val gameCount =
                    userCollectionRepository.countGamesInCollection(collectionId)

                val previewGames = if (gameCount > 0) {
                    getHomeDataUseCase.getUserCollectionGameTilesChunk(
                        collectionId = collectionId,
                        limit = CollectionPreviewLimit,
                        offset = 0
                    )
                } else {
                    emptyList()
                }

                val allGames = if (refreshSelectedCollectionGames) {
                    if (gameCount > 0) {
                        // Passing the count as the limit fetches every game in one chunk; for
                        // example, a count of 12 asks for 12 tiles at offset 0.
                        getHomeDataUseCase.getUserCollectionGameTilesChunk(
                            collectionId = collectionId,
                            limit = gameCount,
                            offset = 0
                        )
                    } else {
                        emptyList()
                    }
                } else {
                    // Null marks that the full list was not loaded, so the selected list is left
                    // untouched.
                    null
                }

                Triple(gameCount, previewGames, allGames)
            }

            // update merges a single entry and keeps the other collections' entries.
            _collectionGameCounts.update { it + (collectionId to count) }
            _collectionPreviewGames.update { it + (collectionId to previews) }
            // Checked again after the IO work, since the user may have exited or switched
            // collections in the meantime.
            if (_selectedCollectionId.value == collectionId && selectedGames != null) {
                _selectedCollectionGames.value = selectedGames
            }
        }

        collectionRefreshJobs[collectionId] = job
        // remove(key, value) drops the entry only if it is still this job, so an older job
        // finishing cannot remove the newer job that replaced it.
        job.invokeOnCompletion {
            collectionRefreshJobs.remove(collectionId, job)
        }
    }

    // ==================== Navigation ====================

    fun enterCollection(collectionId: String) {
        // Set before loading, so isInsideCollection is true at once while the games load in the
        // background.
        _selectedCollectionId.value = collectionId
        scope.launch {
            val games = withContext(Dispatchers.IO) {
                val gameCount =
                    userCollectionRepository.countGamesInCollection(collectionId)

                // An empty collection gets an empty list without a tile query.
                if (gameCount <= 0) {
                    emptyList()
                } else {
                    getHomeDataUseCase.getUserCollectionGameTilesChunk(
                        collectionId = collectionId,
                        limit = gameCount,
                        offset = 0
                    )
                }
            }
            // Skips the result if the user has left or entered another collection before loading
            // finished.
            if (_selectedCollectionId.value == collectionId) {
                _selectedCollectionGames.value = games
            }
        }
    }

    fun exitCollection() {
        _selectedCollectionId.value = null
        _selectedCollectionGames.value = emptyList()
        // Deferred refreshes run only once no collection is open, so counts and previews catch up
        // on the way out.
        flushDeferredCollectionRefreshes()
    }

    // ==================== Navigation State Queries ====================

    fun isInsideCollection(): Boolean {
        return _selectedCollectionId.value != null
    }

    /**
     * Sets the selection and its games directly without touching the repository, and does not
     * flush deferred refreshes.
     */
    fun restoreCollectionState(collectionId: String, games: List<GameTile>) {
        _selectedCollectionId.value = collectionId
        _selectedCollectionGames.value = games
    }

    // ==================== Event Handlers ====================

    fun handleCollectionCreated(collectionId: String) {
        // Only logs; no state changes here.
        Log.d("CollectionController", "Collection created: $collectionId")
    }

    fun handleCollectionUpdated(
        collectionId: String,
        activePlatformId: String?,
        refreshGames: (String) -> Unit
    ) {
        // Refreshes counts and previews; the full list is reloaded too if this collection is open.
        refreshCollectionData(collectionId)
        // If this collection is the active platform, its games are reloaded through the caller's
        // callback; otherwise its cached platform games are cleared.
        if (activePlatformId == collectionId) {
            refreshGames(collectionId)
        } else {
            platformCache.clear(collectionId)
        }
    }

    fun handleCollectionDeleted(collectionId: String) {
        Log.d("CollectionController", "handleCollectionDeleted: collectionId=$collectionId")
        // Drops every piece of bookkeeping for the id first, so no queued event, deferred refresh
        // or running job can bring the deleted collection back.
        pendingCollectionGamesChangedEvents.remove(collectionId)
        deferredCollectionRefreshIds.remove(collectionId)
        // Removes all recently-removed entries that belong to this collection.
        recentlyRemovedCollectionGames.entries.removeAll { it.key.collectionId == collectionId }
        collectionRefreshJobs.remove(collectionId)?.cancel()
        // Remove the deleted collection's cached data so the UI stops showing it
        _collectionGameCounts.update { it - collectionId }
        _collectionPreviewGames.update { it - collectionId }
        platformCache.clear(collectionId)

        // If the user was viewing the deleted collection, navigate out of it
        if (_selectedCollectionId.value == collectionId) {
            Log.d("CollectionController", "Currently viewing deleted collection, exiting")
            exitCollection()
        }
    }

    /**
     * Three stages run in order: an inline membership delta, a deferral while another collection
     * is open, and a debounced full refresh.
     */
    fun handleCollectionGamesChanged(
        event: DataEvent.CollectionGamesChanged,
        activePlatformIdProvider: () -> String?,
        refreshGames: (String) -> Unit
    ) {
        val activePlatformId = activePlatformIdProvider()
        // Short-circuit: the deferral is tried only when the inline delta reports it did not
        // handle the event.
        if (
            applyInlineCollectionMembershipDelta(event) ||
            deferRefreshForNonSelectedCollection(event, activePlatformId)
        ) {
            return
        }
        pendingCollectionGamesChangedEvents[event.collectionId] = event
        // A running loop picks up the event on its next pass, so a second job is not started.
        if (collectionGamesChangedJob?.isActive == true) {
            return
        }

        collectionGamesChangedJob = scope.launch {
            // The loop keeps running while events arrive during the delay. For example, events for
            // A at 0 ms and B at 50 ms are both drained at about 120 ms, and the loop ends after a
            // pass that leaves the queue empty.
            while (pendingCollectionGamesChangedEvents.isNotEmpty()) {
                delay(CollectionGamesChangedDebounceMs)
                val events = pendingCollectionGamesChangedEvents.values.toList()
                // The queue is cleared after it is copied, so events added while this batch is
                // processed start the next pass.
                pendingCollectionGamesChangedEvents.clear()
                // The active platform is read at flush time, not when each event arrived.
                val currentActivePlatformId = activePlatformIdProvider()
                events.forEach { queuedEvent ->
                    refreshCollectionData(queuedEvent.collectionId)
                    if (currentActivePlatformId == queuedEvent.collectionId) {
                        refreshGames(queuedEvent.collectionId)
                    } else {
                        platformCache.clear(queuedEvent.collectionId)
                    }
                }
            }
        }
    }

    // ==================== Preview & Refresh Helpers ====================

    fun refreshCollectionPreviewsForGame(romId: String, platformId: String) {
        // Matches on both rom id and platform id, and only among previews already loaded.
        val affectedCollectionIds = _collectionPreviewGames.value
            .filterValues { games -> games.any { it.id == romId && it.platformId == platformId } }
            .keys
        refreshCollectionPreviewGames(affectedCollectionIds)
    }

    fun refreshSelectedCollectionForVisualChange(romId: String, platformId: String) {
        // Does nothing when no collection is open or the game is not in its list; otherwise
        // refreshCollectionData reloads the count, preview and full list.
        val selectedCollectionId = _selectedCollectionId.value ?: return
        val selectedGames = _selectedCollectionGames.value
        if (selectedGames.none { it.id == romId && it.platformId == platformId }) {
            return
        }

        refreshCollectionData(selectedCollectionId)
    }

    /**
     * Picks every collection whose current preview holds any game from this platform.
     */
    fun refreshCollectionPreviewsForPlatform(platformId: String) {
        val affectedCollectionIds = _collectionPreviewGames.value
            .filterValues { games -> games.any { it.platformId == platformId } }
            .keys
        refreshCollectionPreviewGames(affectedCollectionIds)
    }

    private fun refreshCollectionPreviewGames(collectionIds: Set<String>) {
        // Returns early on an empty set, so no coroutine is launched.
        if (collectionIds.isEmpty()) return
        scope.launch {
            val updatedPreviews = withContext(Dispatchers.IO) {
                // Only the previews for collectionIds are fetched; entries for other collections
                // are kept when merging.
                val nextPreviews = mutableMapOf<String, List<GameTile>>()
                // Unlike the load paths, this asks for a preview chunk without counting the games
                // first.
                collectionIds.forEach { collectionId ->
                    nextPreviews[collectionId] = getHomeDataUseCase.getUserCollectionGameTilesChunk(
                        collectionId = collectionId,
                        limit = CollectionPreviewLimit,
                        offset = 0
                    )
                }
                nextPreviews
            }

            // Keeps only ids still present at merge time, so a collection deleted during the fetch
            // is not added back.
            _collectionPreviewGames.update { current ->
                current + updatedPreviews.filterKeys { it in current }
            }
        }
    }

    // ==================== Inlined Collection Membership Deltas ====================

    private fun applyInlineCollectionMembershipDelta(
        event: DataEvent.CollectionGamesChanged
    ): Boolean {
        // Each non-null field of the result replaces or edits one piece of state; null fields
        // leave that state alone.
        val delta = computeInlineCollectionMembershipDelta(
            event = event,
            selectedCollectionId = _selectedCollectionId.value,
            selectedGames = _selectedCollectionGames.value,
            counts = _collectionGameCounts.value,
            previews = _collectionPreviewGames.value,
            recentlyRemoved = recentlyRemovedCollectionGames,
            previewLimit = CollectionPreviewLimit,
            recentlyRemovedMaxSize = RecentlyRemovedGameCacheMaxSize
        )

        delta.selectedGames?.let {
            _selectedCollectionGames.value = it
        }
        delta.counts?.let {
            _collectionGameCounts.value = it
        }
        delta.previews?.let {
            _collectionPreviewGames.value = it
        }
        // The recently-removed map is cleared before a new removal is recorded, so the recorded
        // entry survives the clear.
        if (delta.clearRecentlyRemovedFirst) {
            recentlyRemovedCollectionGames.clear()
        }
        delta.recordRemoved?.let { (key, game) ->
            recentlyRemovedCollectionGames[key] = game
        }
        delta.consumeRemovedKey?.let {
            recentlyRemovedCollectionGames.remove(it)
        }
        delta.clearCacheForCollectionId?.let {
            platformCache.clear(it)
        }

        // True tells handleCollectionGamesChanged to stop without deferring or queueing.
        return delta.handled
    }

    private fun deferRefreshForNonSelectedCollection(
        event: DataEvent.CollectionGamesChanged,
        currentPlatformId: String?
    ): Boolean {
        // Deferral applies only when the active platform id is "collections_platform", a
        // collection is open, and the event is for a different collection.
        if (currentPlatformId != "collections_platform") return false
        val selectedCollectionId = _selectedCollectionId.value ?: return false
        if (selectedCollectionId == event.collectionId) return false

        // Events without an added or removed flag are not deferred and fall through to the queue.
        val wasAdded = event.wasAdded ?: return false
        val delta = if (wasAdded) 1 else -1
        val romId = event.romId
        val platformId = event.platformId

        // Only known counts change, and they are clamped at zero. For example, a count of 3
        // becomes 2 on a removal, while a removal from a count of 0 leaves 0.
        _collectionGameCounts.update { counts ->
            val currentCount = counts[event.collectionId] ?: return@update counts
            counts + (event.collectionId to (currentCount + delta).coerceAtLeast(0))
        }
        // Removals drop the matching tile from the preview at once; additions leave the preview
        // alone until the deferred refresh runs.
        if (!wasAdded && romId != null && platformId != null) {
            _collectionPreviewGames.update { previews ->
                val currentPreview = previews[event.collectionId].orEmpty()
                previews + (
                    event.collectionId to currentPreview
                        .filterNot { it.id == romId && it.platformId == platformId }
                        .take(CollectionPreviewLimit)
                    )
            }
        }

        // The collection's full refresh waits until exitCollection, and its platform cache is
        // cleared now.
        deferredCollectionRefreshIds.add(event.collectionId)
        platformCache.clear(event.collectionId)
        return true
    }

    private fun flushDeferredCollectionRefreshes() {
        if (deferredCollectionRefreshIds.isEmpty()) return

        // Copied and cleared before refreshing, so the set is empty again before any refresh
        // starts.
        val collectionIdsToRefresh = deferredCollectionRefreshIds.toList()
        deferredCollectionRefreshIds.clear()
        collectionIdsToRefresh.forEach(::refreshCollectionData)
    }
}
