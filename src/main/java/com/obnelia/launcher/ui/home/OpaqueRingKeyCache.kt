package com.obnelia.launcher.ui.home

/**
 * Bounded LRU set of keys. Entries are kept in access order; once the
 * cache grows past [maxSize], the least recently used key is dropped.
 */
class OpaqueRingKeyCache<K>(private val maxSize: Int) {
    /**
     * Access order is true, so both contains and add count as a use, and a lookup also keeps a key
     * from eviction.
     */
    private val keys = object : LinkedHashMap<K, Boolean>(0, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, Boolean>): Boolean {
            return size > maxSize
        }
    }

    @Synchronized
    fun contains(key: K): Boolean = keys[key] != null

    @Synchronized
    fun add(key: K) {
        keys[key] = true
    }
}
