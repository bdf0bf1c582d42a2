/*
 * Pre-loads platform browser artwork into Coil's memory and disk caches ahead of display.
 * setPlatforms stores the current list and runs prefetch, which asks planPlatformBrowserPrefetch
 * for background, logo and icon requests, sized for the current grid column count. warmSlideMedia
 * asks planSlideMediaWarm for card media and game covers around a centre slide. Each path keeps
 * its own set of memory cache keys already enqueued, so repeat calls only add new images until the
 * sets are cleared. Decoded logo and icon results from prefetch also pass their aspect ratio to
 * PlatformOutlineRingWarmer.
 */
package com.obnelia.launcher.ui.home.viewmodels

import android.content.Context
import android.graphics.drawable.Drawable
import coil.ImageLoader
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.request.SuccessResult
import coil.size.Size
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.ui.home.CoverDecodeSize
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.PlatformCardMediaKeys
import com.obnelia.launcher.ui.home.PlatformImageDecode
import com.obnelia.launcher.ui.home.PlatformOutlineRingWarmer
import com.obnelia.launcher.ui.home.coverMemoryCacheKey
import com.obnelia.launcher.ui.home.coverPrefetchRequest
import com.obnelia.launcher.ui.home.effectivePlatformGridColumns
import com.obnelia.launcher.ui.home.platformImageMemoryCacheKey
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * Warms Coil memory + disk cache for platform card art.
 */
class PlatformBrowserImagePreloader(
    private val appContext: Context,
    private val imageLoader: ImageLoader,
    private val appSettingsRepository: AppSettingsRepository,
) {
    /**
     * Written by setPlatforms and read by both request paths; volatile so a reader on another
     * thread sees the latest list reference.
     */
    @Volatile
    private var navigablePlatforms: List<PlatformWithDetails> = emptyList()
    /**
     * Despite its name this holds memory cache keys, not URIs, of every prefetch request enqueued
     * so far; backed by a concurrent map.
     */
    private val prefetchedUris: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())
    /**
     * Memory cache keys already enqueued by warmSlideMedia, kept apart from the prefetch set
     * because the two paths build different keys.
     */
    private val slideWarmedKeys: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())

    /**
     * Only images whose keys are not yet in the prefetch set are enqueued, so passing the same
     * list twice enqueues nothing the second time.
     */
    fun setPlatforms(platforms: List<PlatformWithDetails>) {
        navigablePlatforms = platforms
        prefetch()
    }

    /**
     * Clears only the prefetch set, so every background, logo and icon of the current list is
     * requested again while slide warming keeps its record.
     */
    fun reprefetch() {
        prefetchedUris.clear()
        prefetch()
    }

    /**
     * Clears both dedup sets so every image is requested again.
     */
    fun clearDedup() {
        prefetchedUris.clear()
        slideWarmedKeys.clear()
    }

    /**
     * Warm cover art and card media for slides near [centerPlatformId].
     */
    fun warmSlideMedia(
        centerPlatformId: String?,
        previewGames: Map<String, List<GameTile>>,
        lastPlayedGames: Map<String, GameTile?>,
    ) {
        // Passing slideWarmedKeys makes the planner drop media that an earlier call already
        // enqueued.
        val requests = planSlideMediaWarm(
            platforms = navigablePlatforms,
            centerPlatformId = centerPlatformId,
            previewGames = previewGames,
            lastPlayedGames = lastPlayedGames,
            globalBackgroundUri = appSettingsRepository.globalPlatformBackgroundUri.value,
            useGlobalBackgroundForAll = appSettingsRepository.useGlobalBackgroundForAll.value,
            alreadyWarmed = slideWarmedKeys,
        )
        for (warm in requests) {
            // The key is recorded before the load runs and stays recorded whether or not it
            // succeeds, until clearDedup empties the set.
            slideWarmedKeys.add(warm.memoryCacheKey)
            // Covers are built by coverPrefetchRequest at the grid decode size; background, logo
            // and icon requests set no size here, only the card media key.
            val request = if (warm.isCover) {
                coverPrefetchRequest(
                    context = appContext,
                    uri = warm.uri,
                    size = CoverDecodeSize.Grid,
                )
            } else {
                ImageRequest.Builder(appContext)
                    .data(warm.uri)
                    .memoryCacheKey(warm.memoryCacheKey)
                    .memoryCachePolicy(CachePolicy.ENABLED)
                    .diskCachePolicy(CachePolicy.ENABLED)
                    .build()
            }
            // Enqueued without waiting; the returned handle is not kept, so these loads cannot be
            // cancelled from here.
            imageLoader.enqueue(request)
        }
    }

    private fun prefetch() {
        val requests = planPlatformBrowserPrefetch(
            platforms = navigablePlatforms,
            globalBackgroundUri = appSettingsRepository.globalPlatformBackgroundUri.value,
            useGlobalBackgroundForAll = appSettingsRepository.useGlobalBackgroundForAll.value,
            gridColumns = effectivePlatformGridColumns(appSettingsRepository.platformBrowserGridConfig.value),
            alreadyPrefetched = prefetchedUris,
        )
        // Returns before the loop when there is nothing new to request.
        if (requests.isEmpty()) return
        for (item in requests) {
            // Recorded before enqueueing, so a failed load is not retried until reprefetch or
            // clearDedup.
            prefetchedUris.add(item.memoryCacheKey)
            imageLoader.enqueue(
                ImageRequest.Builder(appContext)
                    .data(item.uri)
                    .size(item.size)
                    .memoryCacheKey(item.memoryCacheKey)
                    .memoryCachePolicy(CachePolicy.ENABLED)
                    .diskCachePolicy(CachePolicy.ENABLED)
                    .listener(
                        object : ImageRequest.Listener {
                            // Called only on success; failed loads report nothing.
                            override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                                reportForegroundAspect(item, result.drawable)
                            }
                        },
                    )
                    .build(),
            )
        }
    }

    /**
     * Background images are ignored. A 200 by 100 logo reports an aspect of 2.0; drawables without
     * an intrinsic size return a non-positive value and are skipped, which also avoids dividing by
     * zero.
     */
    private fun reportForegroundAspect(item: PlatformImagePrefetch, drawable: Drawable) {
        if (item.role != "logo" && item.role != "icon") return
        val width = drawable.intrinsicWidth
        val height = drawable.intrinsicHeight
        if (width <= 0 || height <= 0) return
        PlatformOutlineRingWarmer.onArtworkDecoded(
            role = item.role,
            uri = item.uri,
            artworkAspect = width / height.toFloat(),
        )
    }

    companion object {
        /**
         * With 2, up to five slides are warmed: the centre and two on each side.
         */
        const val SLIDE_MEDIA_WARM_RANGE = 2

        /**
         * Emits one background, one logo and one icon request per platform, in list order,
         * skipping blank URIs, then removes duplicate keys and keys already in alreadyPrefetched.
         */
        internal fun planPlatformBrowserPrefetch(
            platforms: List<PlatformWithDetails>,
            globalBackgroundUri: String?,
            useGlobalBackgroundForAll: Boolean,
            gridColumns: Int,
            alreadyPrefetched: Set<String>,
        ): List<PlatformImagePrefetch> {
            if (platforms.isEmpty()) return emptyList()

            fun addIfNotBlank(
                out: MutableList<PlatformImagePrefetch>,
                role: String,
                size: Size,
                uri: String?,
            ) {
                if (uri.isNullOrBlank()) return
                // The key includes gridColumns, so the same URI gets a separate entry when the
                // column count changes.
                val memoryCacheKey = platformImageMemoryCacheKey(role, uri, gridColumns)
                out.add(PlatformImagePrefetch(role, size, uri, memoryCacheKey))
            }

            val out = mutableListOf<PlatformImagePrefetch>()
            for (details in platforms) {
                // The global background replaces every platform's own only when the flag is on and
                // a global URI exists; otherwise the platform's own URI wins, falling back to the
                // global one.
                val backgroundUri = if (useGlobalBackgroundForAll && globalBackgroundUri != null) {
                    globalBackgroundUri
                } else {
                    details.platform.backgroundImageUri ?: globalBackgroundUri
                }
                addIfNotBlank(
                    out,
                    "bg",
                    PlatformImageDecode.backgroundForColumns(gridColumns),
                    backgroundUri,
                )
                addIfNotBlank(out, "logo", PlatformImageDecode.logo, details.platform.logoUri)
                addIfNotBlank(out, "icon", PlatformImageDecode.icon, details.platform.iconUri)
            }

            // Copied so the caller's set is not changed; distinctBy keeps the first item per key,
            // so ten platforms sharing one global background yield a single background request.
            val seen = alreadyPrefetched.toHashSet()
            return out
                .distinctBy { it.memoryCacheKey }
                .filter { seen.add(it.memoryCacheKey) }
        }

        internal fun planSlideMediaWarm(
            platforms: List<PlatformWithDetails>,
            centerPlatformId: String?,
            previewGames: Map<String, List<GameTile>>,
            lastPlayedGames: Map<String, GameTile?>,
            globalBackgroundUri: String?,
            useGlobalBackgroundForAll: Boolean,
            alreadyWarmed: Set<String>,
        ): List<SlideMediaWarm> {
            // A centre id missing from the list also yields no work.
            if (platforms.isEmpty() || centerPlatformId == null) return emptyList()
            val centerIndex = platforms.indexOfFirst { it.platform.id == centerPlatformId }
                .takeIf { it >= 0 } ?: return emptyList()

            // Neighbour indices wrap around both ends of the platform list.
            val count = platforms.size
            // Kotlin's % keeps the dividend's sign, hence the double modulo. With three platforms
            // and centre 0, offsets -2..2 give 1, 2, 0, 1, 2, which distinct reduces to 1, 2, 0.
            val indices = (-SLIDE_MEDIA_WARM_RANGE..SLIDE_MEDIA_WARM_RANGE)
                .map { offset -> ((centerIndex + offset) % count + count) % count }
                .distinct()

            fun addMediaIfNotBlank(
                out: MutableList<SlideMediaWarm>,
                memoryCacheKey: String,
                uri: String?,
                isCover: Boolean,
            ) {
                if (uri.isNullOrBlank()) return
                out.add(SlideMediaWarm(uri, memoryCacheKey, isCover))
            }

            val candidates = mutableListOf<SlideMediaWarm>()
            for (index in indices) {
                val platform = platforms[index].platform
                val backgroundUri = if (useGlobalBackgroundForAll && globalBackgroundUri != null) {
                    globalBackgroundUri
                } else {
                    platform.backgroundImageUri ?: globalBackgroundUri
                }
                val platformId = platform.id

                // Backgrounds use the background key and logos and icons share the foreground key,
                // so a logo and icon with the same URI collapse into one request.
                backgroundUri?.let { uri ->
                    addMediaIfNotBlank(
                        candidates,
                        PlatformCardMediaKeys.background(uri),
                        uri,
                        isCover = false,
                    )
                }
                platform.logoUri?.let { logoUri ->
                    addMediaIfNotBlank(
                        candidates,
                        PlatformCardMediaKeys.foreground(logoUri),
                        logoUri,
                        isCover = false,
                    )
                }
                platform.iconUri?.let { iconUri ->
                    addMediaIfNotBlank(
                        candidates,
                        PlatformCardMediaKeys.foreground(iconUri),
                        iconUri,
                        isCover = false,
                    )
                }

                // Preview covers come before the last played cover; both are keyed at the grid
                // cover size, so a game in both lists is warmed once.
                previewGames[platformId].orEmpty().forEach { game ->
                    game.coverArtUri?.let { coverArtUri ->
                        addMediaIfNotBlank(
                            candidates,
                            coverMemoryCacheKey(coverArtUri, CoverDecodeSize.Grid),
                            coverArtUri,
                            isCover = true,
                        )
                    }
                }
                lastPlayedGames[platformId]?.let { game ->
                    game.coverArtUri?.let { coverArtUri ->
                        addMediaIfNotBlank(
                            candidates,
                            coverMemoryCacheKey(coverArtUri, CoverDecodeSize.Grid),
                            coverArtUri,
                            isCover = true,
                        )
                    }
                }
            }

            // Same filtering as in planPlatformBrowserPrefetch, checked against alreadyWarmed.
            val seen = alreadyWarmed.toHashSet()
            return candidates
                .distinctBy { it.memoryCacheKey }
                .filter { seen.add(it.memoryCacheKey) }
        }
    }
}
