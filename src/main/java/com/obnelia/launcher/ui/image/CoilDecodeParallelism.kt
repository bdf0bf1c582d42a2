package com.obnelia.launcher.ui.image

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Shared, runtime-resizable concurrency caps for Coil's fetch and decode stages.
 *
 * [fetcher] and [decoder] serve foreground requests; [prefetchFetcher] and [prefetchDecoder]
 * serve prefetch requests, so the two kinds of work are limited separately.
 *
 * [setParallelismForBench]/[setPrefetchParallelismForBench] change the caps at runtime.
 */
internal object CoilDecodeParallelism {
    const val DEFAULT_PARALLELISM: Int = 4

    /** Default prefetch-stage cap. */
    const val DEFAULT_PREFETCH_PARALLELISM: Int = 2

    /**
     * Upper bound of the clamp in both bench setters.
     */
    const val MAX_PARALLELISM: Int = 64

    /** Foreground fetches. */
    val fetcher: CoroutineDispatcher =
        SwappableLimitedDispatcher(Dispatchers.IO)

    /** Foreground decodes. */
    val decoder: CoroutineDispatcher =
        SwappableLimitedDispatcher(Dispatchers.IO)

    /** Prefetch-only fetches: capped at [DEFAULT_PREFETCH_PARALLELISM] from start. */
    val prefetchFetcher: CoroutineDispatcher =
        SwappableLimitedDispatcher(Dispatchers.IO)

    /** Prefetch-only decodes: capped at [DEFAULT_PREFETCH_PARALLELISM] from start. */
    val prefetchDecoder: CoroutineDispatcher =
        SwappableLimitedDispatcher(Dispatchers.IO)

    /**
     * Records the last clamped value given to setParallelismForBench. The foreground dispatchers
     * are never set from it at startup.
     */
    var parallelism: Int = DEFAULT_PARALLELISM
        private set

    var prefetchParallelism: Int = DEFAULT_PREFETCH_PARALLELISM
        private set

    /**
     * The prefetch pair is built the same way as the foreground pair; only this block applies the
     * lower prefetch cap.
     */
    init {
        (prefetchFetcher as SwappableLimitedDispatcher).setParallelism(DEFAULT_PREFETCH_PARALLELISM)
        (prefetchDecoder as SwappableLimitedDispatcher).setParallelism(DEFAULT_PREFETCH_PARALLELISM)
    }

    /**
     * Bench-only: resizes the foreground caps without rebuilding. The value is clamped to
     * 1..[MAX_PARALLELISM].
     */
    fun setParallelismForBench(value: Int) {
        // Clamped, so 0 or -3 becomes 1 and 100 becomes 64. The fetch and decode caps always
        // change together.
        val coerced = value.coerceIn(1, MAX_PARALLELISM)
        parallelism = coerced
        (fetcher as SwappableLimitedDispatcher).setParallelism(coerced)
        (decoder as SwappableLimitedDispatcher).setParallelism(coerced)
    }

    /**
     * Same clamp, but only the prefetch pair changes. Foreground caps are left as they are.
     */
    fun setPrefetchParallelismForBench(value: Int) {
        val coerced = value.coerceIn(1, MAX_PARALLELISM)
        prefetchParallelism = coerced
        (prefetchFetcher as SwappableLimitedDispatcher).setParallelism(coerced)
        (prefetchDecoder as SwappableLimitedDispatcher).setParallelism(coerced)
    }
}
