/*
 * Produces outline-ring bitmaps traced from cover art, either ahead of time or while composing.
 * The suspend warm-up and the composable derive a working size, a baked border width and a cache
 * key from the same inputs. Both then hand off to loadOrComputeCoverRing, so a ring warmed earlier
 * can be read back from the shared renderedOutlineRingCache. The composable seeds its state from
 * that cache, loads only when the entry is missing or its bitmap was recycled, and returns null
 * whenever it is not usable. In both paths cancellation is rethrown and other failures are logged.
 */
package com.obnelia.launcher.ui.home

import android.content.Context
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntSize
import coil.Coil
import coil.ImageLoader
import java.util.concurrent.CancellationException
import kotlin.text.isNullOrBlank

/**
 * Fills the ring cache ahead of display without returning anything; the caller learns nothing
 * about success, since failures are only logged.
 */
internal suspend fun warmCoverOutlineRing(
    context: Context,
    imageLoader: ImageLoader,
    coverUri: String,
    targetSize: IntSize,
    borderWidthPx: Float,
    cornerRadiusPx: Float,
    maxSilhouetteComponents: Int = Int.MAX_VALUE,
) {
    if (!isTraceableRingTarget(targetSize)) return
    val targetWidth = targetSize.width
    val targetHeight = targetSize.height
    val workingSize = computeWorkingSize(targetWidth, targetHeight)
    val baked = resolveBakedOutlineWidth(borderWidthPx, workingSize)
    warnIfOutlineWidthClamped(
        baked = baked,
        kind = "cover",
        targetSize = targetSize,
        requestedWidthPx = borderWidthPx,
        workingSize = workingSize,
    )
    // A null key means this request cannot be cached, so warming has nothing to store and stops.
    val key = resolveRingCacheKey(
        kind = RingSourceKind.COVER,
        sourceUri = coverUri,
        coverMaskUri = null,
        targetSize = targetSize,
        viewBorderWidthPx = borderWidthPx,
        cornerRadiusPx = cornerRadiusPx,
    ) ?: return
    // An existing cache entry or a cover reported as known opaque ends the call before any image
    // load or tracing.
    if (renderedOutlineRingCache[key] != null) return
    if (isCoverArtKnownOpaque(coverUri)) return
    try {
        // The traced width is the clamped canonical width, while the key above is built from the
        // requested borderWidthPx.
        loadOrComputeCoverRing(
            context,
            imageLoader,
            coverUri,
            key,
            workingSize,
            baked.canonicalWidthPx,
            maxSilhouetteComponents,
        )
    } catch (cancelled: CancellationException) {
        // Catching Throwable below would otherwise swallow coroutine cancellation, so it is
        // rethrown first.
        throw cancelled
    } catch (error: Throwable) {
        Log.w("OverlayOutlineUtils", "Failed to warm cover ring", error)
    }
}

/**
 * Returns ring data only while usable; onResolved reports whether a usable, non-recycled ring was
 * obtained.
 */
@Composable
internal fun rememberRenderedCoverRingBitmap(
    coverUri: String?,
    enabled: Boolean,
    highlight: Boolean,
    targetSize: IntSize,
    borderWidthPx: Float,
    cornerRadiusPx: Float = 0f,
    cachePolicy: OutlineRingCachePolicy = OutlineRingCachePolicy.ReleaseWhenInactive,
    maxSilhouetteComponents: Int = Int.MAX_VALUE,
    onResolved: ((Boolean) -> Unit)? = null,
): OutlineRingData? {
    val targetWidth = targetSize.width
    val targetHeight = targetSize.height
    val workingSize = remember(targetWidth, targetHeight) { computeWorkingSize(targetWidth, targetHeight) }
    val baked = remember(borderWidthPx, workingSize) { resolveBakedOutlineWidth(borderWidthPx, workingSize) }
    warnIfOutlineWidthClamped(
        baked = baked,
        kind = "cover-card",
        targetSize = targetSize,
        requestedWidthPx = borderWidthPx,
        workingSize = workingSize,
    )
    val cornerBucket = remember(cornerRadiusPx, workingSize) {
        resolveBakedCornerRounding(cornerRadiusPx, workingSize).cornerFractionBucket
    }
    val cacheKey = remember(coverUri, targetSize, borderWidthPx, cornerRadiusPx) {
        coverUri?.let { resolveRingCacheKey(RingSourceKind.COVER, it, null, targetSize, borderWidthPx, cornerRadiusPx) }
    }
    val usable = enabled && highlight && !coverUri.isNullOrBlank() && isTraceableRingTarget(targetSize)
    // State resets whenever the key or usability changes and starts from any cached entry, so a
    // warmed ring shows on the first frame.
    var ringData by remember(cacheKey, usable) {
        mutableStateOf(cacheKey?.let { renderedOutlineRingCache[it] })
    }
    val retained = rememberRetainedRing(coverUri, ringData)
    val context = LocalContext.current.applicationContext
    val imageLoader = Coil.imageLoader(context)
    // Used as an effect key so that a bitmap recycled by the cache restarts the effect and
    // triggers a reload.
    val ringRecycled = ringData?.ringBitmap?.isRecycled == true

    LaunchedEffect(
        usable,
        ringRecycled,
        coverUri,
        workingSize.width,
        workingSize.height,
        cornerBucket,
        cacheKey,
        imageLoader,
        cachePolicy,
    ) {
        if (!usable) {
            // With any other policy the last ring is kept while inactive, so reactivation can
            // reuse it.
            if (cachePolicy == OutlineRingCachePolicy.ReleaseWhenInactive) {
                ringData = null
            }
            return@LaunchedEffect
        }
        // Already seeded from the cache, so report success without loading again, unless the
        // cache has since recycled its bitmap.
        if (ringData?.ringBitmap?.isRecycled == false) {
            onResolved?.invoke(true)
            return@LaunchedEffect
        }
        val key = cacheKey ?: return@LaunchedEffect
        val uri = coverUri ?: return@LaunchedEffect
        val loaded = try {
            loadOrComputeCoverRing(
                context!!,
                imageLoader,
                uri,
                key,
                workingSize,
                baked.canonicalWidthPx,
                maxSilhouetteComponents,
            )
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Throwable) {
            Log.w("OverlayOutlineUtils", "Failed to compute rendered cover ring", error)
            null
        }
        // A failed load stores null, so onResolved receives false and the function returns
        // whatever retained.resolve makes of null.
        ringData = loaded
        onResolved?.invoke(ringData != null)
    }

    return if (usable) retained.resolve(ringData) else null
}
