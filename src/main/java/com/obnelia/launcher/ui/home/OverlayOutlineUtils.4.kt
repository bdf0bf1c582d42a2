package com.obnelia.launcher.ui.home

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.compose.ui.unit.IntSize
import coil.ImageLoader
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.size.Size
import java.util.concurrent.CancellationException
import kotlin.ranges.coerceAtLeast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

private suspend fun readRingFromDisk(cacheKey: RenderedOutlineRingCacheKey): OutlineRingData? {
    val disk = OutlineRingDiskCache.read(cacheKey.diskCacheKeyString()) ?: return null
    // An entry that will not decode is treated as a miss and falls through to computing.
    val ring = decodeOutlineRingDataFromDisk(disk.first, disk.second) ?: return null
    return renderedOutlineRingCache.putOrGet(cacheKey, ring)
}

/** Queues a computed ring for the disk cache ([OutlineRingDiskCache.writeBehind]). */
private fun writeRingToDisk(cacheKey: RenderedOutlineRingCacheKey, ring: OutlineRingData) {
    // A ring with no disk form is kept in memory only.
    val entry = ring.toDiskEntry(cacheKey.diskCacheKeyString()) ?: return
    OutlineRingDiskCache.writeBehind(entry.first, entry.second)
}

/**
 * Shared memory → disk → compute → store-in-both path for the overlay ring. Callers supply the
 * already-resolved [cacheKey] and [safeBorderWidthPx] (the canonical baked width). The disk tier
 * is checked before computing.
 */
private suspend fun loadOrComputeOverlayRing(
    context: Context,
    imageLoader: ImageLoader,
    overlayUri: String,
    coverMaskUri: String?,
    cacheKey: RenderedOutlineRingCacheKey,
    workingSize: WorkingSize,
    safeBorderWidthPx: Float,
): OutlineRingData? {
    renderedOutlineRingCache.get(cacheKey)?.let { return it }
    readRingFromDisk(cacheKey)?.let { return it }

    // Hardware bitmaps cannot have their pixels read, so software decoding is forced. READ_ONLY
    // uses Coil's memory cache without filling it with working-size copies.
    val sourceRequest =
        ImageRequest.Builder(context)
            .data(Uri.parse(overlayUri))
            .size(Size(workingSize.width, workingSize.height))
            .allowHardware(false)
            .memoryCachePolicy(CachePolicy.READ_ONLY)
            .build()
    // A failed source load returns null without caching anything, leaving the next call free to
    // retry.
    val sourceBitmap = loadSoftwareBitmap(imageLoader, sourceRequest, "rendered overlay ring source") ?: return null
    val coverMaskBitmap =
        coverMaskUri?.let { maskUri ->
            val maskRequest =
                ImageRequest.Builder(context)
                    .data(Uri.parse(maskUri))
                    .size(Size(workingSize.width, workingSize.height))
                    .allowHardware(false)
                    .memoryCachePolicy(CachePolicy.READ_ONLY)
                    .build()
            loadSoftwareBitmap(imageLoader, maskRequest, "rendered cover-mask ring source")
        }

    // A supplied cover mask that failed to load: skip instead of computing the ring without it.
    if (!canBuildOverlayRing(coverMaskUri, coverMaskBitmap != null)) {
        Log.w("OverlayOutlineUtils", "Skipping overlay ring: cover mask failed to load ($coverMaskUri)")
        return null
    }

    // The corner bucket is a fraction of the shorter working side. For a 300x200 working size, the
    // radius derives from 200.
    val workingMinDimPx = minOf(workingSize.width, workingSize.height)
    val computed =
        try {
            // Rasterising is CPU-bound, so it runs on Default instead of the caller's dispatcher.
            withContext(Dispatchers.Default) {
                // Lets the raster stop early once this coroutine is cancelled.
                val enclosingJob = coroutineContext[Job]
                createRenderedOverlayRingData(
                    source = sourceBitmap,
                    coverMask = coverMaskBitmap,
                    targetWidth = workingSize.width,
                    targetHeight = workingSize.height,
                    borderWidthPx = safeBorderWidthPx,
                    // Fixed inward inset in working pixels.
                    inwardInsetPx = 4.266667f,
                    cornerRadiusPx = canonicalCornerRadiusPx(cacheKey.cornerFractionBucket, workingMinDimPx),
                    checkActive = { enclosingJob?.ensureActive() },
                )
            }
        } catch (error: CancellationException) {
            // Rethrown so cancellation reaches the caller instead of being swallowed by the
            // Throwable catch below and turned into a null ring.
            throw error
        } catch (error: Throwable) {
            Log.w("OverlayOutlineUtils", "Failed to compute rendered overlay ring", error)
            // Nothing is stored on failure, so a later call retries the computation.
            null
        }
    // The instance returned by putOrGet is written to disk, so memory and disk hold the same ring.
    return computed?.let { ringData ->
        val shared = renderedOutlineRingCache.putOrGet(cacheKey, ringData)
        // Also store the ring in the disk cache.
        writeRingToDisk(cacheKey, shared)
        shared
    }
}

// Keys already warned about, so each clamp is logged once.
private val reportedWidthClampKeys = OpaqueRingKeyCache<String>(512)

/**
 * Logs a one-shot warning when the requested outline width had to be clamped for the given
 * target and working size.
 */
private fun warnIfOutlineWidthClamped(
    baked: BakedOutlineWidth,
    kind: String,
    targetSize: IntSize,
    requestedWidthPx: Float,
    workingSize: WorkingSize,
) {
    if (!baked.clamped) return
    val width = targetSize.width
    val height = targetSize.height
    // Target size, requested width and tier are all part of the key, so each distinct clamp is
    // warned about separately.
    val warnKey = "$kind|${width}x$height|$requestedWidthPx|${baked.widthTier}"
    if (reportedWidthClampKeys.contains(warnKey)) return
    reportedWidthClampKeys.add(warnKey)
    Log.w(
        "OverlayOutlineUtils",
        "Outline ring width clamped ($kind): requested ${requestedWidthPx}px at target " +
            "${width}x$height -> working ${workingSize.width}x${workingSize.height} " +
            "scale=${workingSize.scale}; baked tier=${baked.widthTier} " +
            "width=${baked.canonicalWidthPx}. A degenerate frame reached the ring pipeline.",
    )
}

/**
 * Renders the cover-following overlay ring into the shared cache unless it is already there. The
 * overlay image is the ring source and the optional cover is the mask.
 *
 * [borderWidthPx] is quantized through [resolveBakedOutlineWidth] before the ring is built.
 * Failures other than cancellation are logged.
 */
suspend fun warmOverlayOutlineRing(
    context: Context,
    imageLoader: ImageLoader,
    overlayUri: String,
    coverMaskUri: String?,
    targetSize: IntSize,
    borderWidthPx: Float,
    cornerRadiusPx: Float,
) {
    // Untraceable targets return before any sizing, key or image work.
    if (!isTraceableRingTarget(targetSize)) return

    val workingSize = computeWorkingSize(
        targetWidth = targetSize.width,
        targetHeight = targetSize.height,
    )
    // The ring is built at the canonical baked width rather than the raw request, so nearby
    // requested widths can reuse one cached ring.
    val baked = resolveBakedOutlineWidth(borderWidthPx, workingSize)
    warnIfOutlineWidthClamped(baked, "overlay", targetSize, borderWidthPx, workingSize)
    // The corner radius feeds only the key. The ring itself uses the radius rebuilt from the key's
    // corner bucket, so radii in one bucket share one ring.
    val cacheKey =
        resolveRingCacheKey(
            kind = RingSourceKind.OVERLAY,
            sourceUri = overlayUri,
            coverMaskUri = coverMaskUri,
            targetSize = targetSize,
            viewBorderWidthPx = borderWidthPx,
            cornerRadiusPx = cornerRadiusPx,
        ) ?: return

    // A memory hit skips the call entirely; a disk hit is still handled inside the loader.
    if (renderedOutlineRingCache.get(cacheKey) != null) return

    try {
        loadOrComputeOverlayRing(
            context = context,
            imageLoader = imageLoader,
            overlayUri = overlayUri,
            coverMaskUri = coverMaskUri,
            cacheKey = cacheKey,
            workingSize = workingSize,
            safeBorderWidthPx = baked.canonicalWidthPx,
        )
    } catch (error: CancellationException) {
        // Rethrown so a cancelled warm-up stops the caller too; only real failures are logged and
        // dropped.
        throw error
    } catch (error: Throwable) {
        Log.w("OverlayOutlineUtils", "Failed to warm overlay ring", error)
    }
}

/**
 * Resolves the configured card's geometry at [referenceCardSize]: the per-view outline width for
 * [viewMode] (scaled by [gridCardSizeDp] and [carouselHeightRatio]) and [cornerRadiusPx] clamped
 * at zero. Returns null when [referenceCardSize] is not a traceable ring target.
 */
fun resolveConfigCardGeometry(
    viewMode: OutlineViewMode,
    baseBorderWidthPx: Float,
    cornerRadiusPx: Float,
    referenceCardSize: IntSize,
    gridCardSizeDp: Float = 120.0f,
    carouselHeightRatio: Float = 1.0f,
): OutlineCardGeometry? {
    if (!isTraceableRingTarget(referenceCardSize)) return null
    val bakedFull =
        resolvePerViewOutlineWidthPx(
            baseBorderWidthPx,
            viewMode,
            gridCardSizeDp,
            carouselHeightRatio,
        )
    return OutlineCardGeometry(
        referenceCardSize,
        bakedFull,
        cornerRadiusPx.coerceAtLeast(0.0f),
    )
}
