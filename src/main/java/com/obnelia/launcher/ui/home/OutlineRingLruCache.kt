/*
 * Keeps keyed values under a total size limit measured by sizeOf, evicting least recently accessed
 * entries first; putOrGet keeps the first value stored for a key and passes rejected candidates to
 * onDuplicate.
 */
package com.obnelia.launcher.ui.home

import java.util.LinkedHashMap

internal class OutlineRingLruCache<K : Any, V : Any>(
    private val maxSize: Int,
    private val sizeOf: (V) -> Int,
    private val onDuplicate: (V) -> Unit,
) {
    /**
     * Access order moves each looked-up entry to the end, so iteration starts at the least
     * recently used.
     */
    private val values = LinkedHashMap<K, V>(0, 0.75f, true)
    private var currentSize = 0

    init {
        require(maxSize > 0) { "Outline ring cache size must be positive" }
    }

    @Synchronized
    operator fun get(key: K): V? = values[key]

    @Synchronized
    fun putOrGet(
        key: K,
        candidate: V,
    ): V {
        val existing = values[key]
        if (existing != null) {
            onDuplicate(candidate)
            return existing
        }
        val size = sizeOf(candidate).coerceAtLeast(0)
        // Because of this check, trimming never evicts the new entry, which sits last.
        require(size <= maxSize) { "Outline ring exceeds the cache size limit" }
        values[key] = candidate
        currentSize += size
        trimToSize()
        return candidate
    }

    private fun trimToSize() {
        val iterator = values.entries.iterator()
        while (currentSize > maxSize && iterator.hasNext()) {
            val eldest = iterator.next()
            currentSize -= sizeOf(eldest.value).coerceAtLeast(0)
            iterator.remove()
        }
    }
}
