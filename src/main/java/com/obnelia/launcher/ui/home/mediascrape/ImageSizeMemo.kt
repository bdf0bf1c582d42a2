package com.obnelia.launcher.ui.home.mediascrape

import androidx.compose.ui.unit.IntSize
import javax.inject.Inject
import javax.inject.Singleton

/**
 * URL -> decoded natural size, kept for the process lifetime. LRU-bounded (access order) to
 * [MAX_ENTRIES] entries so the memo cannot grow without limit.
 */
@Singleton
class ImageSizeMemo @Inject constructor() {
    private val lock = Any()
    /**
     * The true flag selects access order, so each lookup moves its entry to the most recent end.
     */
    private val entries = object : LinkedHashMap<String, IntSize>(INITIAL_CAPACITY, LOAD_FACTOR, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, IntSize>): Boolean =
            size > MAX_ENTRIES
    }

    /**
     * Locked even for reads, since an access-ordered lookup mutates the map.
     */
    fun get(url: String): IntSize? = synchronized(lock) { entries[url] }

    fun put(url: String, size: IntSize) {
        synchronized(lock) { entries[url] = size }
    }

    companion object {
        /** Upper bound of memoized URLs; the least recently used entry is evicted beyond it. */
        const val MAX_ENTRIES = 1024
        private const val INITIAL_CAPACITY = 64
        private const val LOAD_FACTOR = 0.75f
    }
}
