package com.obnelia.launcher.ui.home.viewmodels

import java.util.Collections

/**
 * LRU-bounded cache of RA unlock progress per platform. Backed by a
 * thread-safe `LinkedHashMap` configured in access-order so that hits refresh
 * recency; once more than `maxCachedPlatforms` platforms are stored, the least
 * recently used one is evicted.
 *
 * Concurrency: every public call goes through the backing
 * `Collections.synchronizedMap` lock. `getForPlatform` returns the same map
 * instance the writer published, so callers must treat it as read-only.
 */
class RaProgressCache(maxCachedPlatforms: Int) {

    /**
     * accessOrder = true makes get() reorder entries, so reads also change the map; the
     * synchronized wrapper locks those calls as well.
     */
    private val perPlatform: MutableMap<String, Map<String, WallPreviewCacheEntry>> =
        Collections.synchronizedMap(
            object : LinkedHashMap<String, Map<String, WallPreviewCacheEntry>>(
                /* initialCapacity = */ maxCachedPlatforms,
                /* loadFactor = */ 0.75f,
                /* accessOrder = */ true,
            ) {
                // Checked after each put. With a limit of 3, adding a fourth platform evicts the
                // one least recently read or written. With a limit of 0, every put leaves the map
                // empty.
                override fun removeEldestEntry(
                    eldest: MutableMap.MutableEntry<String, Map<String, WallPreviewCacheEntry>>?,
                ): Boolean = size > maxCachedPlatforms
            },
        )

    /**
     * Snapshot the cached map for one platform. Safe to call from any thread.
     * Returned map is the live writer-published instance — callers MUST treat it
     * as read-only.
     */
    fun getForPlatform(platformId: String): Map<String, WallPreviewCacheEntry>? =
        perPlatform[platformId]

    /**
     * Convenience: look up an entry without exposing the inner map.
     */
    fun lookup(romId: String, platformId: String): WallPreviewCacheEntry? =
        perPlatform[platformId]?.get(romId)

    /**
     * Publish a per-platform snapshot. Replaces any existing entry for
     * `platformId`. After this returns, `getForPlatform(platformId)` sees the
     * new map.
     */
    fun setForPlatform(platformId: String, entries: Map<String, WallPreviewCacheEntry>) {
        // Stores the caller's map as given and counts as an access, so it may evict another
        // platform.
        perPlatform[platformId] = entries
    }

    /**
     * Drop the cached state for one platform.
     */
    fun clear(platformId: String) {
        perPlatform.remove(platformId)
    }

    /**
     * Wipe everything.
     */
    fun clearAll() {
        perPlatform.clear()
    }
}
