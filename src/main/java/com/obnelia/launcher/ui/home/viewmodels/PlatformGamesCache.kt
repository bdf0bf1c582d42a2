package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.GameTile
import java.util.Collections
import java.util.LinkedHashSet
import java.util.concurrent.ConcurrentHashMap

/**
 * Simple in-memory cache for ROM/platform game lists with LRU eviction.
 * 
 * Design:
 * - LRU cache for platform games limited to the most recently viewed platforms
 * - Unlimited cache for counts (small, lightweight)
 * - ConcurrentHashMap for counts + thread-safe LRU map for full games
 * - Counts are never evicted (only cleared explicitly)
 */
class PlatformGamesCache(
    maxCachedPlatforms: Int
) {
    /**
     * The third argument, true, selects access order. Each get or put moves the entry to the tail,
     * so the head is the least recently used platform.
     */
    private val gamesCache = Collections.synchronizedMap(
        object : LinkedHashMap<String, List<GameTile>>(maxCachedPlatforms, 0.75f, true) {
            // Checked after each insert. With the default 15, caching a 16th platform drops the
            // least recently used one.
            override fun removeEldestEntry(
                eldest: MutableMap.MutableEntry<String, List<GameTile>>?
            ): Boolean = size > maxCachedPlatforms
        }
    )
    /**
     * Has no size bound; entries leave only through clear or clearAll.
     */
    private val countCache = ConcurrentHashMap<String, Int>()
    
    /**
     * Get cached games for a platform.
     * 
     * @param platformId Platform ID
     * @return Cached games list, or null if not cached
     */
    fun getGames(platformId: String): List<GameTile>? = gamesCache[platformId]
    
    /**
     * Get cached count for a platform.
     * 
     * @param platformId Platform ID
     * @return Cached count, or null if not cached
     */
    fun getCount(platformId: String): Int? = countCache[platformId]
    
    /**
     * Check if a platform is cached.
     *
     * Use this instead of calling getGames and null-checking the result because
     * the cached value could be an empty list, which is still a valid cache hit.
     */
    fun containsGames(platformId: String): Boolean = gamesCache.containsKey(platformId)
    
    /**
     * Update cache with games list.
     * 
     * @param platformId Platform ID
     * @param games Games list to cache
     */
    fun updateGames(platformId: String, games: List<GameTile>) {
        // This counts as an access and can trigger eviction of another platform.
        gamesCache[platformId] = games
    }
    
    /**
     * Update cache with count.
     * 
     * @param platformId Platform ID
     * @param count Count to cache
     */
    fun updateCount(platformId: String, count: Int) {
        countCache[platformId] = count
    }
    
    /**
     * Clear cache for a specific platform.
     * 
     * @param platformId Platform ID to clear
     */
    fun clear(platformId: String) {
        gamesCache.remove(platformId)
        countCache.remove(platformId)
    }
    
    /**
     * Clear all cached data.
     */
    fun clearAll() {
        gamesCache.clear()
        countCache.clear()
    }
    
    /**
     * Get a snapshot of the platform IDs whose games are cached.
     */
    fun keys(): Set<String> {
        // Iterating a synchronizedMap view must happen under the map's own lock. The copy is the
        // snapshot callers iterate afterwards.
        synchronized(gamesCache) {
            return LinkedHashSet(gamesCache.keys)
        }
    }

    companion object {
        const val DEFAULT_MAX_CACHED_PLATFORMS = 15
    }
}
