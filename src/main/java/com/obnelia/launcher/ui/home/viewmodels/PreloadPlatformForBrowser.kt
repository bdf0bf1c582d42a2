/*
 * Warms the cache with a platform's count and first page, then refreshes progress and starts
 * overlay, cover and blur prefetches for that page.
 */
package com.obnelia.launcher.ui.home.viewmodels

import android.util.Log

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay

// Background warm-up of a platform's first page for the browser; cancellation is rethrown,
// any other failure is only logged.
@Suppress("TooGenericExceptionCaught")
internal class PreloadPlatformForBrowser(
    private val controller: PlatformLoadingController,
    private val immediate: Boolean,
    private val platformId: String,
) {
    suspend fun invoke() {
        try {
            // Skipped when immediate; otherwise the fixed delay is also a cancellation point.
            if (!immediate) {
                delay(controller.BROWSER_PRELOAD_DELAY_MS)
            }

            val context = controller.platformContext(platformId)
            val loader = controller.platformGamesLoader
            val totalCount = loader.getTotalCount(context)
            // The count is stored before tiles are fetched, so it stays cached even if the fetch
            // fails or the empty-chunk check returns.
            controller.platformCache.updateCount(platformId, totalCount)
            val chunk = loader.getTiles(context, controller.pageChunkSize, 0)
            // An empty chunk with a nonzero count is kept out of the cache, while an empty chunk
            // with count 0 is still cached.
            if (chunk.isEmpty() && totalCount > 0) {
                Log.e(
                    "PlatformLoadingCtrl",
                    "preloadPlatformForBrowser: BUG - loaded 0 games but count=$totalCount for $platformId, NOT caching",
                )
                return
            }
            controller.platformCache.updateGames(platformId, chunk)
            // Progress refresh and prefetches run only after the games are stored in the cache.
            controller.raProgressEngine.refreshForPlatform(platformId)
            val coordinator = controller.coverPrefetch
            coordinator.prefetchOverlays(chunk)
            coordinator.prefetchCovers(chunk)
            coordinator.prefetchBlurVariants(chunk)
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.w("PlatformLoadingCtrl", "Failed to preload platform for browser: $platformId", e)
        }
    }
}
