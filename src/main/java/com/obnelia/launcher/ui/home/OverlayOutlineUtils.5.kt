package com.obnelia.launcher.ui.home

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import coil.ImageLoader
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.size.Size
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * Verdict set is bounded at 512 keys.
 */
private val opaqueCoverRingKeys = OpaqueRingKeyCache<RenderedOutlineRingCacheKey>(512)

/**
 * Loads the cover bitmap and traces a ring from its alpha. Returns null when the cover
 * is opaque, cannot be traced, or fails to load.
 *
 * [maxSilhouetteComponents] caps the number of silhouette components; a cover with more
 * components is treated as not traceable. The default applies no cap.
 */
private suspend fun loadOrComputeCoverRing(
    context: Context,
    imageLoader: ImageLoader,
    coverUri: String,
    cacheKey: RenderedOutlineRingCacheKey,
    workingSize: WorkingSize,
    safeBorderWidthPx: Float,
    maxSilhouetteComponents: Int = Int.MAX_VALUE,
): OutlineRingData? {
    // Lookups go from cheapest to costliest: memory, then recorded verdicts, then disk, and decode
    // last.
    renderedOutlineRingCache.get(cacheKey)?.let { return it }
    // Artwork-scoped opaque verdict recorded for this cover URI.
    if (isCoverArtKnownOpaque(coverUri)) return null
    // Verdict recorded for this exact cache key.
    if (opaqueCoverRingKeys.contains(cacheKey)) {
        return null
    }
    // Ring persisted on disk by an earlier computation.
    readRingFromDisk(cacheKey)?.let { return it }
    val request = ImageRequest.Builder(context)
        .data(Uri.parse(coverUri))
        .size(Size(workingSize.width, workingSize.height))
        .allowHardware(false)
        .memoryCachePolicy(CachePolicy.READ_ONLY)
        .build()
    val sourceBitmap = loadSoftwareBitmap(imageLoader, request, "rendered cover ring source") ?: return null
    // Without an alpha channel the cover has no transparent area, so it is recorded as opaque
    // without tracing.
    if (!sourceBitmap.hasAlpha()) {
        recordCoverOpacityVerdict(CoverOpacityVerdict.NoAlphaChannel, coverUri, cacheKey, workingSize)
        return null
    }
    // The corner radius is scaled from the shorter side.
    val usableRingSize = minOf(workingSize.width, workingSize.height)
    val result =
        withContext(Dispatchers.Default) {
            createRenderedCoverRingData(
                source = sourceBitmap,
                targetWidth = workingSize.width,
                targetHeight = workingSize.height,
                borderWidthPx = safeBorderWidthPx,
                inwardInsetPx = 4.266667f,
                cornerRadiusPx = canonicalCornerRadiusPx(cacheKey.cornerFractionBucket, usableRingSize),
                maxSilhouetteComponents = maxSilhouetteComponents,
                checkActive = { coroutineContext[Job]?.ensureActive() },
            )
        }
    return when (result) {
        is CoverRingResult.Silhouette -> {
            // The value putOrGet keeps is what gets written to disk and returned, so the cache and
            // the disk copy hold the same ring.
            val kept = renderedOutlineRingCache.putOrGet(cacheKey, result.data)
            writeRingToDisk(cacheKey, kept)
            kept
        }
        CoverRingResult.OpaqueArt -> {
            recordCoverOpacityVerdict(CoverOpacityVerdict.ClassifiedOpaque, coverUri, cacheKey, workingSize)
            null
        }
        CoverRingResult.NotTraceable -> {
            recordCoverOpacityVerdict(CoverOpacityVerdict.NotTraceable, coverUri, cacheKey, workingSize)
            null
        }
    }
}

private fun recordCoverOpacityVerdict(
    verdict: CoverOpacityVerdict,
    coverUri: String,
    cacheKey: RenderedOutlineRingCacheKey,
    workingSize: WorkingSize,
) {
    // Every verdict is remembered for this cache key; artwork-scoped verdicts also mark
    // the cover URI itself as opaque.
    opaqueCoverRingKeys.add(cacheKey)
    // Only artwork-scoped verdicts mark the URI; all others stay tied to this cache key.
    if (isArtworkScopedOpaqueVerdict(verdict, workingSize.width, workingSize.height)) {
        recordOpaqueCoverArt(coverUri)
    }
}

private fun createRenderedCoverRingData(
    source: Bitmap,
    targetWidth: Int,
    targetHeight: Int,
    borderWidthPx: Float,
    inwardInsetPx: Float,
    cornerRadiusPx: Float = 0f,
    maxSilhouetteComponents: Int = Int.MAX_VALUE,
    checkActive: () -> Unit = {},
): CoverRingResult {
    // Dimensions are held at a minimum of 1 because Bitmap.createBitmap rejects zero width or
    // height.
    val safeWidth = targetWidth.coerceAtLeast(1)
    val safeHeight = targetHeight.coerceAtLeast(1)
    val geometry = resolveOutlineFrameGeometry(safeWidth, safeHeight, borderWidthPx)
    val coverAlphaBitmap = Bitmap.createBitmap(safeWidth, safeHeight, Bitmap.Config.ARGB_8888)
    try {
        val canvas = Canvas(coverAlphaBitmap)
        val paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
        val contentRect =
            RectF(
                geometry.contentLeft,
                geometry.contentTop,
                geometry.contentRight,
                geometry.contentBottom,
            )
        // An empty content rect leaves nothing to trace; the finally block still recycles the
        // bitmap.
        if (contentRect.width() <= 0f || contentRect.height() <= 0f) return CoverRingResult.NotTraceable
        canvas.drawBitmap(source, null, contentRect, paint)
        checkActive()
        val pixels = IntArray(safeWidth * safeHeight)
        coverAlphaBitmap.getPixels(pixels, 0, safeWidth, 0, 0, safeWidth, safeHeight)
        // Takes the top byte of each ARGB pixel as alpha; ushr keeps it in 0..255 where shr would
        // turn alpha at or above 128 negative.
        val rawAlpha = IntArray(pixels.size) { i -> pixels[i] ushr 24 }
        // rawAlpha is copied before the corner mask is applied, so both this classification and
        // the smoothed mask below see unmasked corners.
        if (classifyCoverAlpha(rawAlpha) == CoverRingClassification.OPAQUE) return CoverRingResult.OpaqueArt
        checkActive()
        // Clear the rounded corners so stray corner pixels don't shape the traced ring.
        applyRoundedCornerMask(coverAlphaBitmap, cornerRadiusPx)
        // Component and hole counts are only measured when a component cap is set; -1 means unmeasured.
        val (countGateComponents, countGateHoles) =
            if (maxSilhouetteComponents != Int.MAX_VALUE) {
                val smoothedMask = smoothAlphaMask(rawAlpha, safeWidth, safeHeight)
                // Area threshold grows with the dilate radius, with a floor of 4: radius 10 gives
                // 100 / 4 = 25, while radius 3 gives 9 / 4 = 2, raised to 4.
                val minComponentArea = maxOf(4, geometry.dilateRadius * geometry.dilateRadius / 4)
                val components = countOutlineComponents(smoothedMask, safeWidth, safeHeight, minComponentArea)
                // Returns before the hole count, so a cover over the cap skips that pass.
                if (components > maxSilhouetteComponents) return CoverRingResult.NotTraceable
                checkActive()
                val holes = countEnclosedHoles(smoothedMask, safeWidth, safeHeight, minComponentArea)
                checkActive()
                components to holes
            } else {
                -1 to -1
            }
        return CoverRingResult.Silhouette(
            createOutlineRingData(
                coverAlphaBitmap, geometry.dilateRadius, inwardInsetPx, null, true,
                componentCount = countGateComponents, holeCount = countGateHoles, checkActive = checkActive,
            ),
        )
    } finally {
        // Runs on early returns and when checkActive throws on cancellation, so the working bitmap
        // is recycled on every path.
        coverAlphaBitmap.safeRecycle()
    }
}

// Renders overlay art into a working bitmap together with a coverage mask (the given
// cover mask, or the whole content rect when none is given) and traces a ring from them.
private fun createRenderedOverlayRingData(
    source: Bitmap,
    coverMask: Bitmap?,
    targetWidth: Int,
    targetHeight: Int,
    borderWidthPx: Float,
    inwardInsetPx: Float,
    cornerRadiusPx: Float = 0f,
    checkActive: () -> Unit = {},
): OutlineRingData {
    val safeWidth = targetWidth.coerceAtLeast(1)
    val safeHeight = targetHeight.coerceAtLeast(1)
    val geometry = resolveOutlineFrameGeometry(safeWidth, safeHeight, borderWidthPx)
    val chromaBitmap = Bitmap.createBitmap(safeWidth, safeHeight, Bitmap.Config.ARGB_8888)
    val coverMaskBitmap = Bitmap.createBitmap(safeWidth, safeHeight, Bitmap.Config.ARGB_8888)
    try {
        val canvas = Canvas(chromaBitmap)
        val paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
        val contentRect =
            RectF(
                geometry.contentLeft,
                geometry.contentTop,
                geometry.contentRight,
                geometry.contentBottom,
            )
        // With an empty content rect, both bitmaps stay blank and are traced as they are; the
        // cover path returns NotTraceable in that case.
        if (contentRect.width() > 0f && contentRect.height() > 0f) {
            canvas.drawBitmap(source, null, contentRect, paint)
            if (coverMask != null) {
                Canvas(coverMaskBitmap).drawBitmap(coverMask, null, contentRect, paint)
            } else {
                // Without a mask, the whole content rect counts as covered.
                Canvas(coverMaskBitmap).drawRect(contentRect, Paint().apply { color = android.graphics.Color.WHITE })
            }
            // Clear the rounded corners of both the art and the coverage mask before tracing.
            applyRoundedCornerMask(chromaBitmap, cornerRadiusPx)
            applyRoundedCornerMask(coverMaskBitmap, cornerRadiusPx)
        }
        checkActive()
        return createOutlineRingData(
            source = chromaBitmap,
            dilateRadius = geometry.dilateRadius,
            inwardInsetPx = inwardInsetPx,
            coverMaskSource = coverMaskBitmap,
            removeSmallArtifacts = true,
            checkActive = checkActive,
        )
    } finally {
        chromaBitmap.safeRecycle()
        coverMaskBitmap.safeRecycle()
    }
}
