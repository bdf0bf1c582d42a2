/*
 * Turns game tile lists into Coil image requests decoded at the size of the current view mode.
 * Covers, blur variants and overlays can be enqueued without waiting. The await variants run their
 * requests in a child scope and return only when every request has finished. The view mode is
 * volatile and is read at the start of each call, so a mode change applies to the next prefetch
 * and not to requests already built. The scheduled key set lives across calls until
 * clearScheduledKeys, and the planner receives it on every background cover prefetch.
 */
package com.obnelia.launcher.ui.home.viewmodels

import coil.size.Size
import com.obnelia.launcher.ui.home.CoverDecodeSize
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.GameViewMode
import android.content.Context
import android.os.Build
import coil.ImageLoader
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.obnelia.launcher.domain.theme.OverlayFitMode
import com.obnelia.launcher.ui.home.CoverPrefetchPlanner
import com.obnelia.launcher.ui.home.OverlayBlurTransformation
import com.obnelia.launcher.ui.home.OverlayPainterCache
import com.obnelia.launcher.ui.home.SizedImageRequestKey
import com.obnelia.launcher.ui.home.firstScreenOverlayUris
import com.obnelia.launcher.ui.home.preloadMaskBitmap
import com.obnelia.launcher.ui.home.warmOverlayPainters
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

private const val FIRST_SCREEN_OVERLAY_TILE_COUNT = 20

/** Coil decode target for the active gallery mode. */
internal fun coverPrefetchSize(mode: GameViewMode): Size {
    // Grid tiles use the Grid decode size, while Carousel and List share the Large size.
    return when (mode) {
        GameViewMode.Grid -> CoverDecodeSize.Grid
        GameViewMode.Carousel,
        GameViewMode.List -> CoverDecodeSize.Large
    }
}

/**
 * Keyed by cover URI; for duplicates the later tile wins but the key keeps its first position.
 * Tiles A(x), B(y), C(x) give {x: C, y: B}. The non-null assertion cannot fail because the filter
 * drops null and blank URIs.
 */
internal fun gameByCoverUri(gameTiles: List<GameTile>): Map<String, GameTile> {
    val map = LinkedHashMap<String, GameTile>()
    for (tile in gameTiles.asSequence().filter { !it.coverArtUri.isNullOrBlank() }) {
        map[tile.coverArtUri!!] = tile
    }
    return map
}

class CoverPrefetchCoordinator(
    private val appContext: Context,
    private val imageLoader: ImageLoader,
    initialGameViewMode: GameViewMode,
) {
    @Volatile
    private var currentGameViewMode: GameViewMode = initialGameViewMode

    private val scheduledCoverPrefetchKeys =
        Collections.newSetFromMap(ConcurrentHashMap<SizedImageRequestKey, Boolean>())

    fun setGameViewMode(mode: GameViewMode) {
        currentGameViewMode = mode
    }

    fun clearScheduledKeys() {
        scheduledCoverPrefetchKeys.clear()
    }

    private fun currentPrefetchSize(): Size = coverPrefetchSize(currentGameViewMode)

    /**
     * Planned specs are matched back to their tile by URI; a URI with no tile passes null to
     * coverPrefetchRequest.
     */
    fun prefetchCovers(gameTiles: List<GameTile>, maxCount: Int = 20) {
        val size = currentPrefetchSize()
        val gameByUri = gameByCoverUri(gameTiles)
        val requests = CoverPrefetchPlanner
            .planBackgroundRequests(
                gameTiles,
                size,
                maxCount,
                scheduledCoverPrefetchKeys,
            )
            .map { spec ->
                com.obnelia.launcher.ui.home.coverPrefetchRequest(
                    appContext,
                    spec.uri,
                    spec.size,
                    gameByUri[spec.uri],
                )
            }
        // enqueue does not suspend, so this returns before any image has loaded.
        requests.forEach(imageLoader::enqueue)
    }

    fun prefetchBlurVariants(gameTiles: List<GameTile>) {
        // Blur variants are only prefetched below Android 12 (API 31).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) return
        if (gameTiles.none { it.overlayFitMode == OverlayFitMode.BlurFill && it.overlayEnabled }) return
        val size = currentPrefetchSize()
        // Each distinct cover is requested once, up to 20, with the blur transformation, at the
        // current decode size.
        gameTiles.asSequence()
            .filter { it.overlayFitMode == OverlayFitMode.BlurFill && it.overlayEnabled }
            .mapNotNull { it.coverArtUri }
            .distinct()
            .take(20)
            .forEach { uri ->
                imageLoader.enqueue(
                    ImageRequest.Builder(appContext)
                        .data(uri)
                        .size(size)
                        .transformations(OverlayBlurTransformation())
                        .memoryCachePolicy(CachePolicy.ENABLED)
                        .diskCachePolicy(CachePolicy.ENABLED)
                        .build()
                )
            }
    }

    /**
     * Overlay images are only enqueued, but each mask is handed to preloadMaskBitmap in turn on
     * the caller's context.
     */
    suspend fun prefetchOverlays(gameTiles: List<GameTile>) {
        val size = currentPrefetchSize()
        val images = gameTiles.mapNotNull { it.overlayUri }.distinct()
        val masks = gameTiles.mapNotNull { it.overlayMaskUri }.distinct()
        images.forEach { uri ->
            imageLoader.enqueue(
                ImageRequest.Builder(appContext)
                    .data(uri)
                    .size(size)
                    .memoryCachePolicy(CachePolicy.ENABLED)
                    .diskCachePolicy(CachePolicy.ENABLED)
                    .build()
            )
        }
        masks.forEach { preloadMaskBitmap(appContext, it) }
    }

    /**
     * Seeds the shared [OverlayPainterCache] with painters for the overlays of the first 20 tiles.
     */
    suspend fun seedFirstScreenOverlayPainters(
        gameTiles: List<GameTile>,
        cache: OverlayPainterCache,
    ) {
        // Passes the same first-20 limit as in the doc comment above.
        val uris = firstScreenOverlayUris(gameTiles, 20)
        warmOverlayPainters(
            imageLoader,
            appContext,
            uris,
            cache,
            currentPrefetchSize(),
        )
    }

    /**
     * Each planned request runs concurrently in its own async child. runCatching keeps one failing
     * cover from failing the others, and the call returns only after every request has completed.
     */
    suspend fun awaitPrefetchCovers(gameTiles: List<GameTile>, maxCount: Int = 30) {
        val size = currentPrefetchSize()
        val gameByUri = gameByCoverUri(gameTiles)
        val requests = CoverPrefetchPlanner.planWarmRequests(
            gameTiles,
            size,
            maxCount,
        )
        // Nothing was planned, so no child scope is opened.
        if (requests.isEmpty()) return
        coroutineScope {
            requests
                .map { spec ->
                    async {
                        runCatching {
                            imageLoader.execute(
                                com.obnelia.launcher.ui.home.coverPrefetchRequest(
                                    appContext,
                                    spec.uri,
                                    spec.size,
                                    gameByUri[spec.uri],
                                )
                            )
                        }
                    }
                }
                .awaitAll()
        }
    }

    /** Loads overlay frames into Coil's disk/memory cache and preloads the mask bitmaps, waiting for both. */
    suspend fun awaitPrefetchOverlays(gameTiles: List<GameTile>) {
        val size = currentPrefetchSize()
        val images = gameTiles.mapNotNull { it.overlayUri }.distinct()
        val masks = gameTiles.mapNotNull { it.overlayMaskUri }.distinct()
        // Returns without opening a child scope when no tile has an overlay image or mask.
        if (images.isEmpty() && masks.isEmpty()) return
        coroutineScope {
            images.forEach { uri ->
                launch {
                    runCatching {
                        imageLoader.execute(
                            ImageRequest.Builder(appContext)
                                .data(uri)
                                .size(size)
                                .memoryCachePolicy(CachePolicy.ENABLED)
                                .diskCachePolicy(CachePolicy.ENABLED)
                                .build()
                        )
                    }
                }
            }
            // Mask preloads run on Dispatchers.IO and are not wrapped in runCatching, so an
            // exception here propagates out of coroutineScope and cancels the sibling loads.
            masks.forEach { uri ->
                launch(Dispatchers.IO) {
                    preloadMaskBitmap(appContext, uri)
                }
            }
        }
    }
}
