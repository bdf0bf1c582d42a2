/*
 * Holds rendered background bitmaps in an LRU map capped in kilobytes and keyed by URI and pixel
 * size; key() builds keys, and each new store, trim or clear bumps the Compose-observed
 * generation.
 */
package com.obnelia.launcher.ui.home

import android.graphics.Bitmap
import android.util.LruCache
import androidx.annotation.VisibleForTesting
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.IntSize

internal object PlatformBackgroundSnapshotCache {
    private const val MAX_CACHE_KB: Int = 24 * 1024
    private val cache: LruCache<PlatformBackgroundSnapshotKey, Bitmap> = object : LruCache<PlatformBackgroundSnapshotKey, Bitmap>(MAX_CACHE_KB) {
        // Entries are counted in KB, at least 1 each; a 1920x1080 ARGB_8888 bitmap is 8100 KB, so
        // three fit the 24576 KB cap.
        override fun sizeOf(key: PlatformBackgroundSnapshotKey, value: Bitmap): Int = (value.byteCount / 1024).coerceAtLeast(1)
    }
    var generation by mutableIntStateOf(0)
        private set

    fun key(
        backgroundUri: String?,
        size: IntSize,
    ): PlatformBackgroundSnapshotKey? {
        // A null or blank URI, or a zero size, gives no key; a size like 0x50 still passes and is
        // stored with width 1.
        val normalizedUri = backgroundUri?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        if (size == IntSize.Zero) return null
        return PlatformBackgroundSnapshotKey(
            uri = normalizedUri,
            width = size.width.coerceAtLeast(1),
            height = size.height.coerceAtLeast(1),
        )
    }

    fun get(key: PlatformBackgroundSnapshotKey): Bitmap? = cache.get(key)

    fun put(
        key: PlatformBackgroundSnapshotKey,
        bitmap: Bitmap,
    ) {
        // Storing the same instance again leaves generation unchanged, so no recomposition is
        // triggered.
        if (cache.get(key) === bitmap) return
        cache.put(key, bitmap)
        generation += 1
    }

    fun contains(key: PlatformBackgroundSnapshotKey): Boolean = cache.get(key) != null

    fun trimToSize(maxSizeKb: Int) {
        // A negative limit is clamped to 0, which evicts every entry.
        cache.trimToSize(maxSizeKb.coerceAtLeast(0))
        generation += 1
    }

    @VisibleForTesting
    internal fun clearForTesting() {
        cache.evictAll()
        generation += 1
    }
}
