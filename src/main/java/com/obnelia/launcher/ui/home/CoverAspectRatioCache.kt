/*
 * Keeps one shared, size-bounded map from cover URI to width-over-height ratio. Once it holds more
 * than 4096 entries, the least recently accessed entry is dropped. record derives the ratio before
 * put stores it.
 */
package com.obnelia.launcher.ui.home

import java.util.Collections

object CoverAspectRatioCache {
    private const val MAX_ENTRIES = 4096
    private const val INITIAL_CAPACITY = 256
    private const val LOAD_FACTOR = 0.75f

    private val cache = Collections.synchronizedMap(
        object : LinkedHashMap<String, Float>(INITIAL_CAPACITY, LOAD_FACTOR, true) {
            override fun removeEldestEntry(eldest: Map.Entry<String, Float>): Boolean =
                size > MAX_ENTRIES
        },
    )

    fun get(uri: String?): Float? = uri?.let { cache[it] }

    fun put(uri: String?, ratio: Float) {
        if (uri.isNullOrBlank() || ratio <= 0f) return
        cache[uri] = ratio
    }

    fun record(uri: String?, width: Int, height: Int) {
        if (width > 0 && height > 0) {
            // For example, 1000x1500 stores 0.667, while 100x1000 gives 0.1, which is clamped up
            // to 0.4.
            put(uri, (width.toFloat() / height.toFloat()).coerceIn(0.4f, 2.5f))
        }
    }

    fun clear() {
        cache.clear()
    }
}
