package com.obnelia.launcher.ui.home

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.ImageBitmap
import coil.size.Size

/**
 * Holds at most maxSize overlays keyed by URI plus target size, so one URI at two sizes uses two
 * entries.
 */
internal class OverlayPainterCache(private val maxSize: Int = 32) {
    // Access-ordered map that evicts the least recently used entry once maxSize is exceeded.
    private val entries =
        object : LinkedHashMap<SizedImageRequestKey, CachedOverlay>(16, 0.75f, true) {
            override fun removeEldestEntry(eldest: MutableMap.MutableEntry<SizedImageRequestKey, CachedOverlay>): Boolean =
                size > maxSize
        }
    /**
     * Compose state bumped on every write or clear, since the map itself is not observable;
     * reading it lets UI recompose.
     */
    var generation by mutableIntStateOf(0)
        private set

    /**
     * Reads through get count as access and refresh the entry's recency.
     */
    fun getStatic(uri: String, targetSize: Size): ImageBitmap? =
        (entries[uri.cacheKey(targetSize)] as? CachedOverlay.Static)?.bitmap

    fun isKnownAnimated(uri: String, targetSize: Size): Boolean =
        entries[uri.cacheKey(targetSize)] is CachedOverlay.Animated

    fun getAnimatedFirstFrame(uri: String, targetSize: Size): ImageBitmap? =
        (entries[uri.cacheKey(targetSize)] as? CachedOverlay.Animated)?.firstFrame

    /**
     * containsKey does not count as access, so checking leaves eviction order unchanged.
     */
    fun isLoaded(uri: String, targetSize: Size): Boolean =
        entries.containsKey(uri.cacheKey(targetSize))

    fun putStatic(uri: String, targetSize: Size, bitmap: ImageBitmap) {
        // Replaces any entry for the key, including an Animated one.
        entries[uri.cacheKey(targetSize)] = CachedOverlay.Static(bitmap)
        generation += 1
    }

    fun putAnimated(uri: String, targetSize: Size, firstFrame: ImageBitmap) {
        entries[uri.cacheKey(targetSize)] = CachedOverlay.Animated(firstFrame)
        generation += 1
    }

    fun clear() {
        entries.clear()
        generation += 1
    }

    private fun String.cacheKey(size: Size): SizedImageRequestKey =
        SizedImageRequestKey(this, size)
}
