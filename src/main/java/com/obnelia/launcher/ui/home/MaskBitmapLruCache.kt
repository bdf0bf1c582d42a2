/*
 * Caches mask bitmaps under a byte budget and drops the least recently used first. Every method
 * locks the instance. currentBytes keeps the summed maskBitmapBytes of the stored entries, so set
 * can evict once the budget is exceeded.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.ui.graphics.ImageBitmap

// Default memory budget for cached mask bitmaps: 32 MiB.
class MaskBitmapLruCache(private val maxBytes: Int = 32 * 1024 * 1024) {
    /**
     * Passing true puts the map in access order, so get and put move a key to the end and
     * iteration starts at the eldest.
     */
    private val entries = LinkedHashMap<String, ImageBitmap>(16, 0.75f, true)
    private var currentBytes = 0

    @Synchronized fun get(key: String): ImageBitmap? = entries[key]

    @Synchronized fun set(key: String, value: ImageBitmap) {
        val previous = entries.put(key, value)
        if (previous != null) currentBytes -= maskBitmapBytes(previous)
        currentBytes += maskBitmapBytes(value)

        val iterator = entries.iterator()
        // Evicts oldest first and skips the new key. A lone entry larger than maxBytes is kept.
        while (currentBytes > maxBytes && entries.size > 1 && iterator.hasNext()) {
            val eldest = iterator.next()
            if (eldest.key != key) {
                currentBytes -= maskBitmapBytes(eldest.value)
                iterator.remove()
            }
        }
    }

    @Synchronized fun contains(key: String): Boolean = entries.containsKey(key)
    @Synchronized fun clear() { entries.clear(); currentBytes = 0 }
    @Synchronized fun remove(keys: Collection<String>) { keys.forEach { entries.remove(it)?.let { old -> currentBytes -= maskBitmapBytes(old) } } }
    @Synchronized fun size(): Int = entries.size
    @Synchronized fun bytes(): Int = currentBytes
}
