package com.obnelia.launcher.ui.home

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.ImageBitmap
import coil.size.Size
import android.content.Context
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.core.graphics.drawable.toBitmap
import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest
import com.obnelia.launcher.ui.image.rememberAnimatableDrawablePainter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Holds at most maxSize overlays keyed by URI plus target size, so one URI at two sizes uses two
 * entries.
 */
class OverlayPainterCache(private val maxSize: Int = 32) {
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

private const val OVERLAY_PREFETCH_CONCURRENCY = 5

/**
 * Returns the distinct, non-blank overlay URIs of the overlay-enabled tiles among the
 * first `maxTiles` entries of `games`.
 */
internal fun firstScreenOverlayUris(games: List<GameTile>, maxTiles: Int): List<String> =
    games.asSequence()
        .take(maxTiles)
        .filter { it.overlayEnabled }
        .mapNotNull { it.overlayUri?.takeIf { uri -> uri.isNotBlank() } }
        .distinct()
        .toList()

/**
 * Warms [cache] with the overlay images at [uris], giving each URI its own task on
 * [imageLoader].
 *
 * URIs already loaded for [targetSize] are skipped. Individual fetch failures are
 * swallowed but cancellation still propagates. A [kotlinx.coroutines.sync.Semaphore]
 * bounds the concurrency to 5.
 */
internal suspend fun warmOverlayPainters(
    imageLoader: ImageLoader,
    context: Context,
    uris: List<String>,
    cache: OverlayPainterCache,
    targetSize: Size,
) {
    // A new semaphore per call, so the limit of 5 applies to one warm-up pass; every URI still
    // gets its own async task, but at most 5 run a load at once.
    val semaphore = kotlinx.coroutines.sync.Semaphore(OVERLAY_PREFETCH_CONCURRENCY)
    coroutineScope {
        uris.map { uri ->
            async {
                semaphore.withPermit {
                    loadOverlayPainter(imageLoader, context, uri, cache, targetSize)
                }
            }
        }.awaitAll()
    }
}

private suspend fun loadOverlayPainter(
    imageLoader: ImageLoader,
    context: Context,
    uri: String,
    cache: OverlayPainterCache,
    targetSize: Size,
) {
    // Checked inside the permit, so a URI cached by an earlier or concurrent load is skipped
    // without a fetch.
    if (cache.isLoaded(uri, targetSize)) return
    val result = try {
        withContext(Dispatchers.IO) {
            val request = ImageRequest.Builder(context)
                .data(uri)
                .size(targetSize)
                .build()
            imageLoader.execute(request)
        }
    } catch (e: CancellationException) {
        // Rethrown before the generic catch so that cancelling the warm-up, for example when the
        // LaunchedEffect restarts, still stops this load instead of being swallowed as a failure.
        throw e
    } catch (e: Exception) {
        // A failed fetch only skips this URI; returning instead of throwing keeps awaitAll from
        // cancelling the sibling loads.
        return
    }
    val drawable = result.drawable ?: return
    if (drawable is Animatable) {
        // Animated overlays are cached by their first-frame bitmap.
        cache.putAnimated(uri, targetSize, drawable.toImageBitmap())
    } else {
        cache.putStatic(uri, targetSize, drawable.toImageBitmap())
    }
}

/**
 * Prefetches [games]'s unique overlay images through Coil's shared image loader, keyed by
 * the shell's target tile size. No-ops when [games] has no resolved overlays.
 */
@Composable
internal fun PrefetchOverlays(
    games: List<GameTile>,
    cache: OverlayPainterCache,
    targetSize: Size,
) {
    val context = LocalContext.current
    // Keyed on games and targetSize; a change to either cancels the running warm-up and starts a
    // new one.
    LaunchedEffect(games, targetSize) {
        // The LinkedHashSet drops duplicate URIs but keeps first-seen order. Unlike
        // firstScreenOverlayUris, every tile is included, with no overlayEnabled filter and no
        // tile cap.
        val uris = games.asSequence()
            .mapNotNull { it.overlayUri?.takeIf { uri -> uri.isNotBlank() } }
            .toCollection(LinkedHashSet())
        warmOverlayPainters(Coil.imageLoader(context), context, uris.toList(), cache, targetSize)
    }
}

/**
 * Resolves a painter for [overlayUri] from [cache], fetching it through Coil when no
 * static bitmap is cached yet. Animated overlays paint their cached first frame while
 * [animate] is false, and their animated drawable otherwise.
 */
@Composable
internal fun resolveOverlayPainter(
    overlayUri: String?,
    cache: OverlayPainterCache,
    targetSize: Size,
    animate: Boolean,
): Painter? {
    if (overlayUri.isNullOrBlank()) return null
    val context = LocalContext.current

    // Reading the generation lets this call recompose when the cache changes.
    cache.generation

    val bitmap = cache.getStatic(overlayUri, targetSize)
    if (bitmap != null) return remember(bitmap) { BitmapPainter(bitmap) }

    return if (cache.isKnownAnimated(overlayUri, targetSize)) {
        val firstFrame = cache.getAnimatedFirstFrame(overlayUri, targetSize)
        // Not animating: paint the cached first frame without fetching anything.
        if (!animate) {
            // Returns null when no first frame is cached, so nothing is painted and nothing is
            // fetched.
            return firstFrame?.let { remember(it) { BitmapPainter(it) } }
        }

        // Keyed on URI and size, so a new URI starts from null and paints its own first frame
        // rather than the old drawable.
        val frameDrawable = remember(overlayUri, targetSize) { mutableStateOf<Drawable?>(null) }
        // Fetch the animated drawable; the first frame is painted until it arrives.
        LaunchedEffect(overlayUri, targetSize) {
            val result = runCatching {
                val request = ImageRequest.Builder(context)
                    .data(overlayUri)
                    .size(targetSize)
                    .build()
                Coil.imageLoader(context).execute(request)
            }.getOrNull()
            // A failed fetch leaves the state null, so the cached first frame stays on screen.
            frameDrawable.value = result?.drawable
        }
        val drawable = frameDrawable.value
        if (drawable != null) {
            rememberAnimatableDrawablePainter(drawable, animate)
        } else if (firstFrame != null) {
            remember(firstFrame) { BitmapPainter(firstFrame) }
        } else {
            null
        }
    } else {
        val frameDrawable = remember(overlayUri, targetSize) { mutableStateOf<Drawable?>(null) }
        LaunchedEffect(overlayUri, targetSize) {
            val result = runCatching {
                val request = ImageRequest.Builder(context)
                    .data(overlayUri)
                    .size(targetSize)
                    .build()
                Coil.imageLoader(context).execute(request)
            }.getOrNull() ?: return@LaunchedEffect
            val resultDrawable = result.drawable
            // Both kinds of result are stored in the cache; only an `Animatable` result is
            // also kept here to be painted as a drawable.
            if (resultDrawable is Animatable) {
                cache.putAnimated(
                    overlayUri,
                    targetSize,
                    resultDrawable.toImageBitmap(),
                )
                // A static result is not held here; it is painted through getStatic on a later
                // composition.
                frameDrawable.value = resultDrawable
            } else if (resultDrawable != null) {
                cache.putStatic(
                    overlayUri,
                    targetSize,
                    resultDrawable.toImageBitmap(),
                )
            }
        }
        val finalDrawable = frameDrawable.value

        if (finalDrawable != null) {
            val metabolicPainter = rememberAnimatableDrawablePainter(finalDrawable, animate)
            metabolicPainter
        } else {
            null
        }
    }
}

/**
 * Bitmap conversion runs on Dispatchers.Default, off the caller's thread.
 */
private suspend fun Drawable.toImageBitmap(): ImageBitmap =
    withContext(Dispatchers.Default) { toBitmap().asImageBitmap() }

/**
 * True when a tile has a resolved overlay that has not painted yet, so a sibling field-icon
 * primary placeholder should render beneath it.
 */
internal fun showTilePlaceholderForPendingOverlay(
    overlayActive: Boolean,
    overlayPainterReady: Boolean,
): Boolean = overlayActive && !overlayPainterReady
