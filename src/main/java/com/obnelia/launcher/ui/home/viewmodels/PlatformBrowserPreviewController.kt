/*
 * Holds per-platform game counts, preview tiles and last played games as three StateFlows, and
 * maps game and platform change events to the platform ids whose previews should refresh.
 * loadPreviewData runs one full load for a new id list on ioDispatcher and replaces all three maps
 * at once. refreshPlatforms re-queries single ids in their own jobs and merges the results in,
 * recording each id so a full load still in progress keeps the fresher values. The
 * "collections_platform" entry is never queried; the full load gives it zero games and no refresh
 * targets it.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.events.GameUpdateType
import com.obnelia.launcher.ui.home.GameTile
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Aggregate views, added to the targets wherever a change could alter what they show.
 */
private val BrowserPreviewAggregatePlatformIds = setOf(
    "all_collection",
    "favorites_collection",
    "recent_collection",
)

/**
 * A favorite change touches the platform and favorites; a launch also touches recent and all;
 * cover, overlay, logo and hidden changes touch the platform plus every aggregate; any other type
 * needs no refresh.
 */
fun browserPreviewRefreshTargetsForGameUpdate(
    platformId: String,
    updateType: GameUpdateType,
): Set<String> =
    when (updateType) {
        GameUpdateType.FAVORITE_CHANGED ->
            setOf(platformId, "favorites_collection")

        GameUpdateType.LAST_LAUNCHED ->
            setOf(platformId, "recent_collection", "favorites_collection", "all_collection")

        GameUpdateType.COVER_ART_CHANGED,
        GameUpdateType.OVERLAY_CHANGED,
        GameUpdateType.LOGO_CHANGED,
        GameUpdateType.HIDDEN,
        -> browserPreviewPlatformAndAggregateTargets(platformId)

        else -> emptySet()
    }

/**
 * Empty input gives an empty set; otherwise {"a", "collections_platform"} gives "a" plus the three
 * aggregate ids.
 */
fun browserPreviewRefreshTargetsForPlatformUpdates(
    updatedPlatformIds: Set<String>,
): Set<String> {
    if (updatedPlatformIds.isEmpty()) return emptySet()
    val targets = mutableSetOf<String>()
    for (platformId in updatedPlatformIds) {
        if (platformId != "collections_platform") {
            targets.add(platformId)
        }
    }
    targets.addAll(BrowserPreviewAggregatePlatformIds)
    return targets
}

private fun browserPreviewPlatformAndAggregateTargets(platformId: String): Set<String> =
    buildSet {
        if (platformId != "collections_platform") {
            add(platformId)
        }
        addAll(BrowserPreviewAggregatePlatformIds)
    }

/**
 * With the default lastPlayedFetcher every platform's last played game is null.
 */
internal class PlatformBrowserPreviewController(
    private val scope: CoroutineScope,
    private val platformGamesLoader: PlatformGamesLoader,
    private val userCollectionIds: () -> Set<String>,
    private val lastPlayedFetcher: suspend (String) -> GameTile? = { null },
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    private val _platformGameCounts = MutableStateFlow<Map<String, Int>>(emptyMap())
    val platformGameCounts: StateFlow<Map<String, Int>> = _platformGameCounts.asStateFlow()

    private val _platformPreviewGames = MutableStateFlow<Map<String, List<GameTile>>>(emptyMap())
    val platformPreviewGames: StateFlow<Map<String, List<GameTile>>> = _platformPreviewGames.asStateFlow()

    private val _platformLastPlayedGames = MutableStateFlow<Map<String, GameTile?>>(emptyMap())
    val platformLastPlayedGames: StateFlow<Map<String, GameTile?>> = _platformLastPlayedGames.asStateFlow()

    private var loadJob: Job? = null
    // At most one refresh job per platform id; starting a new one cancels the previous.
    private val refreshJobs = mutableMapOf<String, Job>()
    // Ids refreshed since the latest loadPreviewData started, so that load keeps their values
    // instead of its own.
    private val refreshedSinceLoad = mutableSetOf<String>()
    private var trackedPlatformIds: List<String> = emptyList()

    fun loadPreviewData(platformIds: List<String>) {
        // An equal list, same ids in the same order, is ignored; refreshAll is the way to force a
        // reload.
        if (platformIds == trackedPlatformIds) return
        trackedPlatformIds = platformIds
        // Cancelling the old load and all refreshes keeps results for a previous list from being
        // written afterwards.
        loadJob?.cancel()
        refreshJobs.values.forEach(Job::cancel)
        refreshJobs.clear()
        refreshedSinceLoad.clear()

        loadJob = scope.launch {
            // Read before switching to ioDispatcher, so the load uses one snapshot of collection
            // ids.
            val currentCollectionIds = userCollectionIds()
            val (counts, previews, lastPlayed) = withContext(ioDispatcher) {
                val counts = mutableMapOf<String, Int>()
                val previews = mutableMapOf<String, List<GameTile>>()
                val lastPlayed = mutableMapOf<String, GameTile?>()
                platformIds.forEach { platformId ->
                    // The collections entry has no games of its own to count or preview
                    if (platformId == "collections_platform") {
                        counts[platformId] = 0
                        previews[platformId] = emptyList()
                        lastPlayed[platformId] = null
                        return@forEach
                    }

                    val context = platformGamesLoader.context(platformId, currentCollectionIds)
                    val platformCount = platformGamesLoader.getTotalCount(context)
                    counts[platformId] = platformCount
                    // Preview tiles are only queried for platforms that have games.
                    previews[platformId] = if (platformCount > 0) {
                        platformGamesLoader.getPreviewTiles(context, PreviewLimit)
                    } else {
                        emptyList()
                    }
                    lastPlayed[platformId] = lastPlayedFetcher(platformId)
                }
                Triple(counts, previews, lastPlayed)
            }
            // Each map is replaced whole, keeping entries refreshed during this load and dropping
            // platforms that are no longer tracked, so the three flows can briefly disagree.
            _platformGameCounts.value = counts +
                _platformGameCounts.value.filterKeys { it in refreshedSinceLoad && it in counts }
            _platformPreviewGames.value = previews +
                _platformPreviewGames.value.filterKeys { it in refreshedSinceLoad && it in previews }
            _platformLastPlayedGames.value = lastPlayed +
                _platformLastPlayedGames.value.filterKeys { it in refreshedSinceLoad && it in lastPlayed }
        }
    }

    // Cancels the full load and refreshes every tracked id on its own; the tracked list is
    // unchanged, so calling loadPreviewData with it stays a no-op.
    fun refreshAll() {
        loadJob?.cancel()
        refreshPlatforms(trackedPlatformIds.toSet())
    }

    fun refreshPlatform(platformId: String) {
        refreshPlatforms(setOf(platformId))
    }

    // A refresh for collections_platform is dropped; each remaining id cancels its own earlier
    // refresh before launching.
    fun refreshPlatforms(platformIds: Set<String>) {
        platformIds
            .filter { it != "collections_platform" }
            .toSet()
            .forEach { platformId ->
                refreshJobs.remove(platformId)?.cancel()
                val refreshJob = scope.launch {
                    val currentCollectionIds = userCollectionIds()
                    val result = withContext(ioDispatcher) {
                        val context = platformGamesLoader.context(platformId, currentCollectionIds)
                        val count = platformGamesLoader.getTotalCount(context)
                        Triple(
                            count,
                            if (count > 0) platformGamesLoader.getPreviewTiles(context, PreviewLimit) else emptyList(),
                            lastPlayedFetcher(platformId)
                        )
                    }
                    // Each flow is updated atomically, but the three updates are separate, so
                    // collectors can briefly see a new count with old previews.
                    _platformGameCounts.update { current ->
                        current + (platformId to result.first)
                    }
                    _platformPreviewGames.update { current ->
                        current + (platformId to result.second)
                    }
                    _platformLastPlayedGames.update { current ->
                        current + (platformId to result.third)
                    }
                    // Marked only after all three flows hold the new values.
                    refreshedSinceLoad.add(platformId)
                }
                refreshJobs[platformId] = refreshJob
            }
    }

    internal fun trackedPlatformIdsForTest(): List<String> = trackedPlatformIds

    private companion object {
        /**
         * Passed as the limit to getPreviewTiles in both the full load and single refreshes.
         */
        const val PreviewLimit = 5
    }
}
