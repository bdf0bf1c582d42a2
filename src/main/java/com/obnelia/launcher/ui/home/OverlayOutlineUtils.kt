package com.obnelia.launcher.ui.home

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.IntSize
import kotlin.math.ceil
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.roundToInt
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalContext
import coil.Coil
import coil.ImageLoader
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.request.ImageResult
import coil.size.Size
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.nio.ByteBuffer
import android.content.Context
import kotlin.ranges.coerceAtLeast
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt
import android.graphics.Matrix
import android.graphics.SweepGradient
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas

private const val TAG = "OverlayOutlineUtils"

// Geometry, caching and opacity helpers for card outline rings.

private const val OUTLINE_RING_WORKING_MAX_DIM = 1024

/** Minimum rendered ring-bitmap target dimension. */
private const val OUTLINE_RENDERED_TARGET_MIN = 48

/** Maximum rendered ring-bitmap target dimension. */
private const val OUTLINE_RENDERED_TARGET_MAX = 1024

private const val OUTLINE_RENDERED_INWARD_INSET_CANONICAL_PX = 4.266667f

private const val OUTLINE_RENDERED_INWARD_INSET_DISPLAY_PX = 2f

private const val OUTLINE_RING_DILATE_RADIUS = 10

/** Byte budget of [renderedOutlineRingCache]. */
private const val OUTLINE_RING_CACHE_MAX_BYTES = 24 * 1024 * 1024

private const val OUTLINE_MAX_BAKED_WIDTH_FRACTION = 0.060f

private const val OUTLINE_FADE_BAND_OVERLAP_PX = 0.5f

/** Maximum number of stroke bands drawn by [bakeFadedRoundRectMask]. */
private const val MAX_OUTLINE_FADE_STEPS = 24

/** Geometric growth per outline-width tier. */
private const val OUTLINE_WIDTH_TIER_RATIO = 1.25f

/** Baked outline width (px) at outline-width tier 0. */
private const val OUTLINE_WIDTH_TIER_BASE_PX = 4f

/** Multiplies corner-radius fraction (0–1) before rounding to an integer key. */
private const val OUTLINE_CORNER_FRACTION_BUCKET_SCALE = 100f

private const val OUTLINE_ARTIFACT_MIN_AREA_DIVISOR = 4

/** Capacity of the opaque-key caches. */
private const val OPAQUE_COVER_KEY_CACHE_MAX = 512

/**
 * Maximum fraction of sampled cover alpha values that may be transparent while the
 * cover still classifies as opaque.
 */
private const val OUTLINE_COVER_OPAQUE_MAX_TRANSPARENT_FRACTION = 0.005f

private const val OUTLINE_RING_AA_OFFSET = 0.5f

private const val OUTLINE_RING_SOLID_CORE_FRACTION = 0.45f

/** Alpha below which a sampled pixel counts as transparent. */
private const val OUTLINE_SMOOTHED_ALPHA_THRESHOLD = 128

private const val OUTLINE_MASK_SMOOTH_PASSES = 2

private const val RING_MASK_PAD_SLACK_PX = 2

/** Allowed relative aspect mismatch between a measured target and the expected ratio. */
private const val OUTLINE_TARGET_ASPECT_TOLERANCE = 0.02f

const val OUTLINE_COMPONENT_COUNT_UNKNOWN = -1

// Keys already warned about, so each clamp is logged once.
private val reportedWidthClampKeys = OpaqueRingKeyCache<String>(OPAQUE_COVER_KEY_CACHE_MAX)

/** Rendered ring masks, sized by bitmap bytes; evicted bitmaps are recycled. */
internal val renderedOutlineRingCache =
    OutlineRingLruCache<RenderedOutlineRingCacheKey, OutlineRingData>(
        OUTLINE_RING_CACHE_MAX_BYTES,
        { it.ringBitmap.allocationByteCount },
        { it.ringBitmap.safeRecycle() },
    )

/**
 * Verdict set is bounded at 512 keys.
 */
private val opaqueCoverRingKeys = OpaqueRingKeyCache<RenderedOutlineRingCacheKey>(OPAQUE_COVER_KEY_CACHE_MAX)

/** Artwork URIs known to be opaque. */
private val opaqueCoverArtUris = OpaqueRingKeyCache<String>(OPAQUE_COVER_KEY_CACHE_MAX)

/** Bumped whenever a URI is added to [opaqueCoverArtUris], so derived states re-read it. */
private val opaqueCoverArtGeneration = mutableIntStateOf(0)

@Composable
fun rememberOutlineDrawCache(): OutlineDrawCache = remember { OutlineDrawCache() }

/**
 * Bakes a faded stroke mask with explicit single-radius round-rect strokes.
 */
@Suppress("SwallowedException")
internal fun bakeFadedRoundRectMask(
    widthPx: Int,
    heightPx: Int,
    borderWidthPx: Float,
    cornerRadiusPx: Float,
    padPx: Int,
): Bitmap? = runCatching {
    // The bitmap is padded by padPx on every side because each band is drawn outward from the card
    // edge. ALPHA_8 stores only coverage, so the white color matters only for its alpha.
    val bitmap = Bitmap.createBitmap(
        widthPx + padPx * 2,
        heightPx + padPx * 2,
        Bitmap.Config.ALPHA_8,
    )
    val canvas = Canvas(bitmap)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = 0xFFFFFFFF.toInt()
    }
    // There is one band per whole pixel of border, capped at 24. For example, a 5.3px border gives
    // 6 bands of about 0.883px each, and a zero or negative border still yields one step.
    val fadeSteps = ceil(borderWidthPx).toInt().coerceIn(1, MAX_OUTLINE_FADE_STEPS)
    val stepWidth = borderWidthPx / fadeSteps
    // Each stroke is widened by half a pixel so that neighbouring anti-aliased bands overlap
    // instead of leaving hairline gaps.
    paint.strokeWidth = stepWidth + OUTLINE_FADE_BAND_OVERLAP_PX
    val rect = RectF()
    val padF = padPx.toFloat()
    val widthF = widthPx.toFloat()
    val heightF = heightPx.toFloat()
    for (i in 0 until fadeSteps) {
        // This is the distance of the band's centre outward from the card edge. With 1px steps,
        // the bands sit at 0.5, 1.5, 2.5 and so on.
        val bandCenterDistPx = (i + 0.5f) * stepWidth
        val alpha = outlineRingFadeFraction(bandCenterDistPx, borderWidthPx)
        if (alpha <= 0f) continue
        paint.alpha = (alpha * 255f).roundToInt().coerceIn(0, 255)
        val half = bandCenterDistPx
        rect.set(
            padF - half,
            padF - half,
            padF + widthF + half,
            padF + heightF + half,
        )
        // The corner radius grows by the same outward distance as the rect, so every band stays
        // concentric with the base rounded rect.
        val r = cornerRadiusPx + half
        canvas.drawRoundRect(rect, r, r, paint)
    }
    // Any throwable from allocation or drawing, including a non-positive size, yields null instead
    // of a bitmap.
    bitmap
}.getOrNull()

/**
 * Maps a desired baked stroke width (working-mask px) to an integer outline-width tier,
 * rounded in log space so that [canonicalWidthPxForTier] of the result is the nearest
 * geometric step. Non-finite or non-positive widths map to tier 0.
 */
fun outlineWidthTierFor(desiredBakedWidthPx: Float): Int {
    if (!desiredBakedWidthPx.isFinite() || desiredBakedWidthPx <= 0f) return 0
    // The tier is rounded in log space. For example, 8px gives ln(2)/ln(1.25), about 3.1, so tier
    // 3 and 7.8125px. Widths under 4px give negative tiers.
    val raw = ln(desiredBakedWidthPx / OUTLINE_WIDTH_TIER_BASE_PX) / ln(OUTLINE_WIDTH_TIER_RATIO)
    return raw.roundToInt()
}

/**
 * Canonical (snapped) outline width in working-mask px for [widthTier]:
 * [OUTLINE_WIDTH_TIER_BASE_PX] × [OUTLINE_WIDTH_TIER_RATIO]^[widthTier].
 */
fun canonicalWidthPxForTier(widthTier: Int): Float =
    OUTLINE_WIDTH_TIER_BASE_PX * OUTLINE_WIDTH_TIER_RATIO.pow(widthTier)

/**
 * Resolves the view-space outline width to the canonical baked-stroke width in
 * working-mask px. [workingSize] comes from [computeWorkingSize] on the in-flight render target.
 */
fun resolveBakedOutlineWidth(viewWidthPx: Float, workingSize: WorkingSize): BakedOutlineWidth {
    val minDim = minOf(workingSize.width, workingSize.height)
    val maxBaked = minDim * OUTLINE_MAX_BAKED_WIDTH_FRACTION
    // This is the desired width in working-mask px, with negative view widths treated as zero.
    val desired = (viewWidthPx.coerceAtLeast(0f) * workingSize.scale)
    // Clamping before tiering bounds the tier. Clamping again after snapping covers a tier that
    // rounded up past the cap. For example, with a 700px short side the cap is 42px.
    val widthTier = outlineWidthTierFor(desired.coerceAtMost(maxBaked))
    val baked = canonicalWidthPxForTier(widthTier).coerceAtMost(maxBaked)
    return BakedOutlineWidth(
        widthTier = widthTier,
        canonicalWidthPx = baked,
        clamped = desired > maxBaked,
    )
}

/** Corner radius as a rounded percentage of the working mask's shorter side. */
private fun cornerFractionBucket(cornerRadiusPx: Float, workingMinDimPx: Int): Int =
    if (cornerRadiusPx <= 0f || workingMinDimPx <= 0) {
        0
    } else {
        (cornerRadiusPx / workingMinDimPx * OUTLINE_CORNER_FRACTION_BUCKET_SCALE).roundToInt()
    }

/**
 * Whether the overlay ring may be built: there is no cover mask, or the cover mask has loaded.
 */
fun canBuildOverlayRing(coverMaskUri: String?, coverMaskLoaded: Boolean): Boolean =
    coverMaskUri.isNullOrBlank() || coverMaskLoaded

/**
 * Resolves the view-space card corner radius to the canonical baked mask corner fraction
 * bucket. [workingSize] comes from [computeWorkingSize] on the in-flight render target.
 */
fun resolveBakedCornerRounding(
    viewCornerRadiusPx: Float,
    workingSize: WorkingSize,
): BakedCornerRounding {
    val minDim = minOf(workingSize.width, workingSize.height)
    val fractionBucket = cornerFractionBucket(
        viewCornerRadiusPx.coerceAtLeast(0f) * workingSize.scale,
        minDim,
    )
    return BakedCornerRounding(
        cornerFractionBucket = fractionBucket,
        canonicalCornerRadiusPx = canonicalCornerRadiusPx(fractionBucket, minDim),
    )
}

/**
 * Classifies a decoded cover from a sparse alpha grid. Empty grids classify as opaque.
 */
fun classifyCoverAlpha(
    alphaGrid: IntArray,
    transparentThreshold: Int = OUTLINE_SMOOTHED_ALPHA_THRESHOLD,
    maxTransparentFraction: Float = OUTLINE_COVER_OPAQUE_MAX_TRANSPARENT_FRACTION,
): CoverRingClassification {
    if (alphaGrid.isEmpty()) return CoverRingClassification.OPAQUE
    var transparent = 0
    for (alpha in alphaGrid) {
        if (alpha < transparentThreshold) transparent += 1
    }
    val transparentFraction = transparent.toFloat() / alphaGrid.size
    // For example, with 400 samples, 2 transparent ones still count as opaque but 3 make it a
    // silhouette.
    return if (transparentFraction <= maxTransparentFraction) {
        CoverRingClassification.OPAQUE
    } else {
        CoverRingClassification.SILHOUETTE
    }
}

/**
 * Selects which outline geometry a game card uses for this frame. Silhouette rings are
 * used only once ready; otherwise the card falls back to clipping or a rounded rect.
 */
fun resolveCardOutlineMode(
    showOutline: Boolean,
    imageLoaded: Boolean,
    overlayActive: Boolean,
    overlayRingReady: Boolean,
    coverRingReady: Boolean,
    coverResolved: Boolean,
    hasGradient: Boolean,
): CardOutlineMode {
    // The order is significant. An active overlay decides alone, and a ready cover ring with a
    // gradient wins even before the cover is resolved.
    if (!showOutline || !imageLoaded) return CardOutlineMode.ClipOnly
    if (overlayActive) {
        return if (overlayRingReady) {
            CardOutlineMode.OverlaySilhouette
        } else {
            CardOutlineMode.ClipOnly
        }
    }
    if (coverRingReady && hasGradient) {
        return CardOutlineMode.CoverSilhouette
    }
    if (!coverResolved) {
        return CardOutlineMode.ClipOnly
    }
    return if (hasGradient) {
        CardOutlineMode.RoundedRect
    } else {
        CardOutlineMode.ClipOnly
    }
}

/**
 * Builds the render-cache key for a ring source at [targetSize], or null when the
 * target cannot be traced.
 */
internal fun resolveRingCacheKey(
    kind: RingSourceKind,
    sourceUri: String,
    coverMaskUri: String?,
    targetSize: IntSize,
    viewBorderWidthPx: Float,
    cornerRadiusPx: Float,
): RenderedOutlineRingCacheKey? {
    if (!isTraceableRingTarget(targetSize)) return null
    val w = targetSize.width
    val h = targetSize.height
    val layout = computeWorkingSize(w, h)
    // The key uses working size, corner bucket and width tier rather than raw pixels. For example,
    // 300×400 and 600×800 targets both map to 768×1024 and share one cached ring.
    return RenderedOutlineRingCacheKey(
        kind = kind,
        sourceUri = sourceUri,
        coverMaskUri = coverMaskUri,
        width = layout.width,
        height = layout.height,
        cornerFractionBucket = resolveBakedCornerRounding(
            viewCornerRadiusPx = cornerRadiusPx,
            workingSize = layout,
        ).cornerFractionBucket,
        widthTier = resolveBakedOutlineWidth(
            viewWidthPx = viewBorderWidthPx,
            workingSize = layout,
        ).widthTier,
    )
}

fun ringCacheIdentityFor(
    isOverlay: Boolean,
    sourceUri: String,
    coverMaskUri: String?,
    targetSize: IntSize,
    viewBorderWidthPx: Float,
    cornerRadiusPx: Float,
): String? {
    val kind = if (isOverlay) RingSourceKind.OVERLAY else RingSourceKind.COVER
    return resolveRingCacheKey(
        kind = kind,
        sourceUri = sourceUri,
        coverMaskUri = coverMaskUri,
        targetSize = targetSize,
        viewBorderWidthPx = viewBorderWidthPx,
        cornerRadiusPx = cornerRadiusPx,
    )?.diskCacheKeyString()
}

/** Whether [verdict] marks the artwork itself as opaque; the working size does not affect it. */
@Suppress("UNUSED_PARAMETER")
fun isArtworkScopedOpaqueVerdict(
    verdict: CoverOpacityVerdict,
    workingWidth: Int,
    workingHeight: Int,
): Boolean = when (verdict) {
    CoverOpacityVerdict.NoAlphaChannel -> true
    CoverOpacityVerdict.ClassifiedOpaque -> true
    CoverOpacityVerdict.NotTraceable -> false
}

/** Marks [coverUri] fully opaque for layout hosts sharing this session image cache. */
fun recordOpaqueCoverArt(coverUri: String) {
    if (coverUri.isBlank()) return
    opaqueCoverArtUris.add(coverUri)
    // Derived states read this counter, so bumping it makes them re-check the URI set.
    opaqueCoverArtGeneration.intValue += 1
    ArtworkMetadataStore.recordOpaque(coverUri)
}

/**
 * Marks [coverUri] opaque in memory from metadata already on disk, without writing it
 * back to [ArtworkMetadataStore].
 */
fun seedOpaqueCoverArtFromDisk(coverUri: String) {
    if (coverUri.isBlank()) return
    opaqueCoverArtUris.add(coverUri)
    // The value already came from disk, so it is not written back to the store.
    opaqueCoverArtGeneration.intValue += 1
}

/** True once this artwork has been recorded as opaque. */
@Composable
fun rememberCoverArtKnownOpaque(coverArtUri: String?): Boolean {
    // The derived state is keyed by URI, so a new URI gets its own state.
    val knownOpaque by remember(coverArtUri) { coverArtKnownOpaqueState(coverArtUri) }
    return knownOpaque
}

/** Derived state that re-reads [isCoverArtKnownOpaque] whenever an opaque URI is recorded. */
fun coverArtKnownOpaqueState(coverUri: String?): State<Boolean> =
    derivedStateOf {
        // This value is read only so the derived state depends on the generation counter.
        opaqueCoverArtGeneration.intValue
        isCoverArtKnownOpaque(coverUri)
    }

fun isCoverArtKnownOpaque(coverUri: String?): Boolean {
    // Null or blank URIs are never reported as opaque.
    if (coverUri == null || coverUri.isBlank()) return false
    return opaqueCoverArtUris.contains(coverUri)
}

/**
 * Resolved once the asynchronous classification has finished or the artwork is already
 * known to be opaque.
 */
fun resolveCoverOutlineResolved(
    asyncClassified: Boolean,
    coverUri: String?,
): Boolean = isCoverArtKnownOpaque(coverUri) || asyncClassified

/**
 * Resolves the measured size to the final render target:
 * - Measure matching [expectedAspectRatio], or no usable ratio → `measured`.
 * - Measure off the ratio by more than the tolerance → `resolveOutlineWarmTargetSize(measured, expectedAspectRatio)`.
 * - No valid measure → warm target from a traceable [fallbackReference] with a usable ratio, else zero.
 */
fun resolveOutlineTargetSize(
    measured: IntSize,
    expectedAspectRatio: Float,
    fallbackReference: IntSize? = null,
): IntSize {
    val measuredW = measured.width
    val measuredH = measured.height
    val hasMeasure = measuredW > 0 && measuredH > 0
    if (hasMeasure) {
        val aspectReal = expectedAspectRatio.isFinite() && expectedAspectRatio > 0f
        if (!aspectReal) {
            return measured
        }
        val measuredAspect = measuredW.toFloat() / measuredH.toFloat()
        // The mismatch is relative to the expected ratio. For example, with an expected ratio of
        // 0.75, a 300×410 measure gives about 0.0244, which is over 0.02, so the warm target is
        // used.
        val aspectDelta =
            kotlin.math.abs(measuredAspect - expectedAspectRatio) / expectedAspectRatio
        if (aspectDelta <= OUTLINE_TARGET_ASPECT_TOLERANCE) {
            return measured
        }
        return resolveOutlineWarmTargetSize(measured, expectedAspectRatio)
    }
    // Without a measure, only a traceable reference with a usable ratio can produce a target.
    // Every other case gives zero.
    if (fallbackReference != null) {
        if (!isTraceableRingTarget(fallbackReference)) {
            return IntSize.Zero
        }
        if (!expectedAspectRatio.isFinite() || expectedAspectRatio <= 0f) {
            return IntSize.Zero
        }
        return resolveOutlineWarmTargetSize(fallbackReference, expectedAspectRatio)
    }
    return IntSize.Zero
}

/** Cover-silhouette pre-resolution target (warm reference, else measured). */
fun resolveCoverRingTargetSize(
    artworkAspectRatio: Float?,
    warmReference: IntSize?,
    measuredFallback: IntSize,
): IntSize {
    // Without a usable artwork ratio the cover target is zero, whereas the overlay falls back to
    // the measured size.
    if (artworkAspectRatio == null || !artworkAspectRatio.isFinite() || artworkAspectRatio <= 0f) {
        return IntSize.Zero
    }
    return warmReference
        ?.takeIf { isTraceableRingTarget(it) }
        ?.let { resolveOutlineWarmTargetSize(it, artworkAspectRatio) }
        ?: measuredFallback
}

/** Overlay pre-resolution target (warm reference, else measured). */
fun resolveOverlayRingTargetSize(
    frameAspectRatio: Float,
    warmReference: IntSize?,
    measuredFallback: IntSize,
): IntSize {
    if (!frameAspectRatio.isFinite() || frameAspectRatio <= 0f) return measuredFallback
    return warmReference
        ?.takeIf { isTraceableRingTarget(it) }
        ?.let { resolveOutlineWarmTargetSize(it, frameAspectRatio) }
        ?: measuredFallback
}

/**
 * Frame geometry for a [targetWidth]×[targetHeight] outline target. The border width is
 * clamped to half the shorter side and rounded up to whole pixels (at least 1).
 */
fun resolveOutlineFrameGeometry(
    targetWidth: Int,
    targetHeight: Int,
    borderWidthPx: Float,
): OutlineFrameGeometry {
    val w = targetWidth.coerceAtLeast(1)
    val h = targetHeight.coerceAtLeast(1)
    val madeSmallest = minOf(w, h)
    // The ring is clamped to half of one less than the shorter side, but never below 0.5. For
    // example, a 10×20 target with an 8px border gives 4.5, which rounds up to 5.
    val ring = borderWidthPx.coerceIn(0f, (madeSmallest - 1).coerceAtLeast(1) / 2f)
    return OutlineFrameGeometry(
        0f,
        0f,
        w.toFloat(),
        h.toFloat(),
        ceil(ring).toInt().coerceAtLeast(1),
    )
}

fun computeWorkingSize(targetWidth: Int, targetHeight: Int): WorkingSize {
    // Non-positive targets give an empty working size with zero scale.
    if (targetWidth <= 0 || targetHeight <= 0) return WorkingSize(0, 0, 0f)
    val longest = maxOf(targetWidth, targetHeight)
    // The longer side is always scaled to 1024, up or down. For example, 300×400 gets scale 2.56
    // and becomes 768×1024.
    val scale = OUTLINE_RING_WORKING_MAX_DIM.toFloat() / longest
    return WorkingSize(
        width = (targetWidth * scale).roundToInt().coerceAtLeast(1),
        height = (targetHeight * scale).roundToInt().coerceAtLeast(1),
        scale = scale,
    )
}

/** Working mask size for a target, packed as [IntSize], without touching [renderedOutlineRingCache]. */
fun resolveRenderedOutlineWorkingSize(targetWidth: Int, targetHeight: Int): Long {
    val ws = computeWorkingSize(targetWidth, targetHeight)
    return IntSize(ws.width, ws.height).packedValue
}

internal fun Bitmap.safeRecycle() {
    if (!isRecycled) {
        runCatching { recycle() }
    }
}

// Clears every pixel outside a rounded rectangle covering the whole bitmap.
private fun applyRoundedCornerMask(bitmap: Bitmap, cornerRadiusPx: Float) {
    if (cornerRadiusPx <= 0f) return

    val width = bitmap.width.toFloat()
    val height = bitmap.height.toFloat()
    if (width <= 0f || height <= 0f) return

    // The radius is capped at half the shorter side: for 100x40 with radius 30 it becomes 20.
    val radius = cornerRadiusPx.coerceAtMost(minOf(width, height) / 2f)
    if (radius <= 0f) return

    val roundedPath = Path().apply {
        addRoundRect(RectF(0f, 0f, width, height), radius, radius, Path.Direction.CW)
    }
    val outsideRoundedPath = Path().apply {
        addRect(0f, 0f, width, height, Path.Direction.CW)
        // The full rectangle minus the rounded one leaves only the corners, which CLEAR makes
        // transparent.
        op(roundedPath, Path.Op.DIFFERENCE)
    }

    val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
    Canvas(bitmap).drawPath(outsideRoundedPath, clearPaint)
}

private suspend fun loadSoftwareBitmap(
    imageLoader: ImageLoader,
    request: ImageRequest,
    errorLabel: String
): Bitmap? {
    return try {
        val result: ImageResult = imageLoader.execute(request)
        (result.drawable as? BitmapDrawable)?.bitmap
    } catch (cancelled: CancellationException) {
        // Rethrown so coroutine cancellation propagates rather than being logged as a load
        // failure.
        throw cancelled
    } catch (error: Throwable) {
        Log.w("OverlayOutlineUtils", "Failed to load $errorLabel", error)
        null
    }
}

@Composable
internal fun rememberRetainedRing(
    key: String?,
    data: OutlineRingData?
): RetainedRing {
    val ringState = remember(key) { mutableStateOf<OutlineRingData?>(null) }
    // Null data never clears the last value held.
    LaunchedEffect(data) {
        if (data != null) {
            ringState.value = data
        }
    }
    return RetainedRing(ringState)
}

/**
 * Loads the overlay at [overlayUri] and computes its outline ring data, or returns null when it is not rendered.
 */
@Composable
fun rememberOutlineRingBitmap(
    overlayUri: String?,
    enabled: Boolean,
    showOutline: Boolean,
    dilateRadius: Int = OUTLINE_RING_DILATE_RADIUS,
    policy: OutlineRingCachePolicy = OutlineRingCachePolicy.ReleaseWhenInactive
): OutlineRingData? {
    val shouldRender = enabled && showOutline && !overlayUri.isNullOrBlank()
    // A dilation of 0 or less becomes 1.
    val safeDilation = dilateRadius.coerceAtLeast(1)
    val ringState = remember(overlayUri, safeDilation) { mutableStateOf<OutlineRingData?>(null) }
    val currentSeed = ringState.value

    // Keyed on the current value: when it is replaced or the composable leaves, the previous value
    // is released.
    DisposableEffect(currentSeed) {
        val seedToRecycle = ringState.value
        onDispose { releaseOutlineRingData(seedToRecycle) }
    }

    val context = LocalContext.current
    val applicationContext = context.applicationContext
    val loader = Coil.imageLoader(applicationContext)

    LaunchedEffect(shouldRender, overlayUri, safeDilation, loader, policy) {
        if (!shouldRender) {
            if (policy == OutlineRingCachePolicy.ReleaseWhenInactive) {
                writeOutlineRingData(ringState, null)
            }
            return@LaunchedEffect
        }

        // Data already held, for example kept under a non-releasing policy, is reused without
        // reloading.
        if (ringState.value != null) return@LaunchedEffect

        // Software bitmap so its pixels can be read on the CPU; READ_ONLY reads Coil's memory
        // cache but never writes this decode into it.
        val request = ImageRequest.Builder(applicationContext)
            .data(Uri.parse(overlayUri))
            .size(Size(1024, 1024))
            .allowHardware(false)
            .memoryCachePolicy(CachePolicy.READ_ONLY)
            .build()
        // On load failure the state is left unchanged.
        val sourceBitmap = loadSoftwareBitmap(loader, request, "outline ring source") ?: return@LaunchedEffect
        val build = try {
            withContext(Dispatchers.Default) {
                computeOutlineRing(sourceBitmap, safeDilation)
            }
        } catch (cancelled: CancellationException) {
            // Cancellation is rethrown so the effect stops instead of logging it and writing null.
            throw cancelled
        } catch (error: Throwable) {
            Log.w("OverlayOutlineUtils", "Failed to compute outline ring", error)
            null
        }
        writeOutlineRingData(ringState, build)
    }

    // Under a keep policy the data stays in state but is hidden while not rendering.
    if (!shouldRender) return null
    return readOutlineRingData(ringState)
}

private fun readOutlineRingData(state: MutableState<OutlineRingData?>): OutlineRingData? {
    return state.value
}

private fun writeOutlineRingData(state: MutableState<OutlineRingData?>, data: OutlineRingData?) {
    state.value = data
}

/** Recycles the ring bitmap of data that [rememberOutlineRingBitmap] computed for itself. */
private fun releaseOutlineRingData(data: OutlineRingData?) {
    data?.ringBitmap?.safeRecycle()
}

/** Traces the outline ring of [source] alone, with no cover mask. */
internal fun computeOutlineRing(source: Bitmap, dilateRadius: Int): OutlineRingData =
    createOutlineRingData(
        source = source,
        dilateRadius = dilateRadius,
        inwardInsetPx = 0f,
        coverMaskSource = null,
        removeSmallArtifacts = true,
        checkActive = {},
    )

/**
 * Remembers the outline ring for an overlay card. The ring is taken from the in-memory cache
 * when present, otherwise loaded or computed in a [LaunchedEffect]. Returns null while the ring
 * is not needed (disabled, hidden, blank overlay or a target size that can't be traced).
 */
@Composable
fun rememberRenderedOverlayRingBitmap(
    overlayUri: String?,
    coverMaskUri: String?,
    enabled: Boolean,
    visible: Boolean,
    targetSize: IntSize,
    viewWidthPx: Float,
    viewCornerRadiusPx: Float = 0f,
    policy: OutlineRingCachePolicy = OutlineRingCachePolicy.ReleaseWhenInactive
): OutlineRingData? {
    // Resolve the working size the ring is baked at.
    val workingSize = remember(targetSize.width, targetSize.height) {
        computeWorkingSize(targetSize.width, targetSize.height)
    }
    // Map the requested view width onto the baked outline width for this working size.
    val baked = remember(viewWidthPx, workingSize) {
        resolveBakedOutlineWidth(viewWidthPx, workingSize)
    }
    warnIfOutlineWidthClamped(baked, "overlay-card", targetSize, viewWidthPx, workingSize)
    // Corner rounding bucket used as one of the effect keys.
    val cornerFractionBucket = remember(viewCornerRadiusPx, workingSize) {
        resolveBakedCornerRounding(viewCornerRadiusPx, workingSize).cornerFractionBucket
    }
    val cacheKey = remember(overlayUri, coverMaskUri, targetSize, viewWidthPx, viewCornerRadiusPx) {
        overlayUri?.let {
            resolveRingCacheKey(
                RingSourceKind.OVERLAY,
                it,
                coverMaskUri,
                targetSize,
                viewWidthPx,
                viewCornerRadiusPx
            )
        }
    }
    // The ring is only needed for an enabled, visible card with a non-blank overlay
    // and a target size that can be traced.
    val needed = enabled && visible && overlayUri?.isNotBlank() == true &&
        isTraceableRingTarget(targetSize)
    // Seed the state from the in-memory cache so cache hits show on the same composition.
    val ringData = remember(cacheKey, needed) {
        mutableStateOf<OutlineRingData?>(cacheKey?.let(renderedOutlineRingCache::get))
    }
    val retainedRing = rememberRetainedRing(overlayUri, ringData.value)
    val context = LocalContext.current
    // The image loader is resolved from the application context.
    val applicationContext = context.applicationContext
    val imageLoader = Coil.imageLoader(applicationContext)
    val ringRecycled = ringData.value?.ringBitmap?.isRecycled == true
    LaunchedEffect(
        needed,
        ringRecycled,
        overlayUri,
        coverMaskUri,
        workingSize.width,
        workingSize.height,
        cornerFractionBucket,
        cacheKey,
        imageLoader,
        policy
    ) {
        if (!needed) {
            // Under ReleaseWhenInactive the ring is dropped while it isn't needed.
            if (policy == OutlineRingCachePolicy.ReleaseWhenInactive) {
                ringData.value = null
            }
            return@LaunchedEffect
        }
        // A ring already in state, whether seeded from the cache or loaded earlier under these
        // keys, is kept unless its bitmap was recycled, so loading only runs while the state is
        // empty or recycled.
        if (ringData.value?.ringBitmap?.isRecycled == false) return@LaunchedEffect
        // cacheKey is null exactly when overlayUri is null, so no load starts without a source.
        val key = cacheKey ?: return@LaunchedEffect
        val source = overlayUri ?: return@LaunchedEffect
        val payload = loadOrComputeOverlayRing(
            applicationContext,
            imageLoader,
            source,
            coverMaskUri,
            key,
            workingSize,
            baked.canonicalWidthPx
        )
        ringData.value = payload
    }
    // While needed, fall back to the retained ring until the current one is available.
    return if (needed) retainedRing.resolve(ringData.value) else null
}

/**
 * String form of a ring cache key, with fields separated by `|`.
 */
private fun RenderedOutlineRingCacheKey.diskCacheKeyString(key: RenderedOutlineRingCacheKey = this): String = buildString {
    append(key.kind)
    append('|')
    append(key.sourceUri)
    append('|')
    // A missing cover mask is written as an empty field.
    append(key.coverMaskUri ?: "")
    append('|')
    append(key.width)
    append('|')
    append(key.height)
    append('|')
    append(key.cornerFractionBucket)
    append('|')
    append(key.widthTier)
}

/**
 * Strips the row padding from a strided alpha buffer, giving `width * height` bytes.
 * Returns null for non-positive dimensions, a stride narrower than the width, or a buffer
 * whose size isn't `rowBytes * height`.
 */
fun packAlphaRows(strided: ByteArray, rowBytes: Int, width: Int, height: Int): ByteArray? {
    // A stride narrower than the width would let one row's copy run into the next row.
    if (width <= 0 || height <= 0 || rowBytes < width) return null
    // For example, width 3, rowBytes 4 and height 2 need an 8-byte input and give 6 packed bytes.
    if (strided.size != rowBytes * height) return null
    val packed = ByteArray(width * height)
    for (row in 0 until height) {
        val srcStart = row * rowBytes
        // Only the first width bytes of each row are copied, and the rowBytes - width padding
        // bytes are dropped.
        strided.copyInto(packed, row * width, srcStart, srcStart + width)
    }
    return packed
}

/**
 * Restores a packed alpha buffer to a stride of [rowBytes]; padding columns stay zero.
 * Returns null for non-positive dimensions, a stride narrower than the width, or a buffer
 * whose size isn't `width * height`.
 */
fun unpackAlphaRows(packed: ByteArray, rowBytes: Int, width: Int, height: Int): ByteArray? {
    if (width <= 0 || height <= 0 || rowBytes < width) return null
    if (packed.size != width * height) return null
    // The new array starts zeroed, so the padding bytes that are never written stay zero.
    val strided = ByteArray(rowBytes * height)
    for (row in 0 until height) {
        val srcStart = row * width
        packed.copyInto(strided, row * rowBytes, srcStart, srcStart + width)
    }
    return strided
}

private fun OutlineRingData.toDiskEntry(
    keyString: String,
    data: OutlineRingData = this
): Pair<RingDiskCacheHeader, ByteArray>? {
    val ringBitmap = data.ringBitmap
    // A recycled bitmap has no pixels to read, so no disk entry is made for it.
    if (ringBitmap.isRecycled) return null
    // Any failure while copying pixels gives null instead of throwing.
    return runCatching {
        // packAlphaRows reads this as one byte per pixel and gives null unless its size is
        // rowBytes * height.
        val src = ByteBuffer.allocate(ringBitmap.byteCount)
        ringBitmap.copyPixelsToBuffer(src)
        // The `return null` sits inside runCatching's inline lambda, so it returns from
        // toDiskEntry itself.
        val packed = packAlphaRows(
            src.array(),
            ringBitmap.rowBytes,
            ringBitmap.width,
            ringBitmap.height
        ) ?: return null
        RingDiskCacheHeader(
            3,
            keyString,
            data.originalWidth,
            data.originalHeight,
            data.dilateRadius,
            data.componentCount,
            data.holeCount,
            ringBitmap.width,
            ringBitmap.height
        ) to packed
    }.getOrNull()
}

private fun decodeOutlineRingDataFromDisk(
    header: RingDiskCacheHeader,
    alphaBuffer: ByteArray
): OutlineRingData? {
    // Checked before createBitmap, which throws on a non-positive size.
    if (header.alphaWidth <= 0 || header.alphaHeight <= 0) return null
    // The stored buffer holds packed rows with no padding, alphaWidth * alphaHeight bytes.
    if (alphaBuffer.size != header.alphaWidth * header.alphaHeight) return null
    return runCatching {
        val restored = Bitmap.createBitmap(
            header.alphaWidth,
            header.alphaHeight,
            Bitmap.Config.ALPHA_8
        )
        // The new bitmap's rowBytes can exceed its width, so the packed rows are padded back out
        // to its stride before copying in.
        val unpacked = unpackAlphaRows(
            alphaBuffer,
            restored.rowBytes,
            header.alphaWidth,
            header.alphaHeight
        ) ?: return null
        // copyPixelsFromBuffer reads the whole bitmap, and the unpacked buffer is exactly rowBytes
        // * height bytes.
        restored.copyPixelsFromBuffer(java.nio.ByteBuffer.wrap(unpacked))
        OutlineRingData(
            ringBitmap = restored,
            originalWidth = header.originalWidth,
            originalHeight = header.originalHeight,
            dilateRadius = header.dilateRadius,
            componentCount = header.componentCount,
            holeCount = header.holeCount
        )
    }.getOrNull()
}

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
                    inwardInsetPx = OUTLINE_RENDERED_INWARD_INSET_CANONICAL_PX,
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

/**
 * Logs a one-shot warning when the requested outline width had to be clamped for the given
 * target and working size.
 */
internal fun warnIfOutlineWidthClamped(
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

/**
 * Loads the cover bitmap and traces a ring from its alpha. Returns null when the cover
 * is opaque, cannot be traced, or fails to load.
 *
 * [maxSilhouetteComponents] caps the number of silhouette components; a cover with more
 * components is treated as not traceable. The default applies no cap.
 */
internal suspend fun loadOrComputeCoverRing(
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
                inwardInsetPx = OUTLINE_RENDERED_INWARD_INSET_CANONICAL_PX,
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
                val minComponentArea = maxOf(4, geometry.dilateRadius * geometry.dilateRadius / OUTLINE_ARTIFACT_MIN_AREA_DIVISOR)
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

private fun createOutlineRingData(
    source: Bitmap,
    dilateRadius: Int,
    inwardInsetPx: Float,
    coverMaskSource: Bitmap?,
    removeSmallArtifacts: Boolean,
    componentCount: Int = OUTLINE_COMPONENT_COUNT_UNKNOWN,
    holeCount: Int = OUTLINE_COMPONENT_COUNT_UNKNOWN,
    checkActive: () -> Unit
): OutlineRingData {
    val radius = dilateRadius.coerceAtLeast(1)
    val w = source.width
    val h = source.height

    // The radius of padding on every side leaves room for the ring to extend past the source
    // bounds.
    val pw = w + radius * 2
    val ph = h + radius * 2
    val alpha = IntArray(pw * ph)
    val pixels = IntArray(w * h)
    source.getPixels(pixels, 0, w, 0, 0, w, h)
    for (y in 0 until h) {
        for (x in 0 until w) {
            alpha[(y + radius) * pw + (x + radius)] = (pixels[y * w + x] ushr 24)
        }
    }
    val coverMaskAlpha: IntArray? =
        coverMaskSource?.let { source ->
            require(source.width == w && source.height == h) {
                "Rendered cover mask must match the rendered overlay dimensions"
            }
            val maskPixels = IntArray(w * h)
            source.getPixels(maskPixels, 0, w, 0, 0, w, h)
            IntArray(pw * ph).also { paddedMask ->
                for (y in 0 until h) {
                    for (x in 0 until w) {
                        paddedMask[(y + radius) * pw + (x + radius)] =
                            maskPixels[y * w + x] ushr 24
                    }
                }
            }
        }

    checkActive()
    val combinedOpaque =
        smoothAlphaMask(
            alpha =
                combineOutlineAlphaMasks(
                    overlayAlpha = alpha,
                    coverMaskAlpha = coverMaskAlpha
                ),
            w = pw,
            h = ph
        )
    checkActive()
    val opaque =
        if (removeSmallArtifacts) {
            // For radius 8 the cutoff is 16 pixels. For radius 3, 9 / 4 gives 2, so the floor of 4
            // applies.
            removeSmallOutlineComponents(
                opaque = combinedOpaque,
                w = pw,
                h = ph,
                minArea = max(4, (radius * radius) / OUTLINE_ARTIFACT_MIN_AREA_DIVISOR)
            )
        } else {
            combinedOpaque
        }

    val outerAlpha =
        computeOuterRingAlphas(
            opaque = opaque,
            w = pw,
            h = ph,
            dilateRadius = radius,
            inwardInsetPx = inwardInsetPx,
            checkActive = checkActive
        )
    checkActive()

    val bitmap = Bitmap.createBitmap(pw, ph, Bitmap.Config.ALPHA_8)
    val rowBytes = bitmap.rowBytes
    // Bitmap rows can be padded past pw bytes, so each row is written at its rowBytes offset
    // instead of packing the values back to back.
    val buffer = ByteBuffer.allocate(rowBytes * ph)
    val bytes = buffer.array()
    for (y in 0 until ph) {
        val srcOff = y * pw
        val dstOff = y * rowBytes
        for (x in 0 until pw) {
            // toByte wraps 128..255 to negative values, but the low eight bits are kept, which is
            // what ALPHA_8 stores.
            bytes[dstOff + x] = outerAlpha[srcOff + x].toByte()
        }
    }
    bitmap.copyPixelsFromBuffer(buffer)

    return OutlineRingData(
        ringBitmap = bitmap,
        originalWidth = w,
        originalHeight = h,
        dilateRadius = radius,
        componentCount = componentCount,
        holeCount = holeCount
    )
}

/**
 * Computes per-pixel outer-ring alpha from an opaque mask using squared EDT.
 * Uses squared distances to avoid sqrt on every in-band pixel.
 */
internal fun computeOuterRingAlphas(
    opaque: BooleanArray,
    w: Int,
    h: Int,
    dilateRadius: Int,
    inwardInsetPx: Float = 0f,
    checkActive: () -> Unit = {}
): IntArray {
    // EDT to nearest opaque pixel = distance from exterior to silhouette
    val edt = computeSquaredEdt(opaque, w, h)
    checkActive()
    val exterior = computeExteriorMask(opaque, w, h)
    checkActive()

    val r = dilateRadius.coerceAtLeast(1).toFloat()
    // For r = 10 the ring is fully solid out to 4.5 px (squared 20.25) and fades until 10.5 px
    // (squared 110.25).
    val solidSq = (OUTLINE_RING_SOLID_CORE_FRACTION * r).let { it * it }
    val maxDSq = (0.5f + r).let { it * it }
    val size = w * h
    val alpha = IntArray(size)

    if (inwardInsetPx > 0f) {
        val insetSq = inwardInsetPx * inwardInsetPx
        // This is each pixel's squared distance to the nearest exterior pixel. Opaque pixels
        // within inwardInsetPx of the outside are filled so the ring overlaps the silhouette edge.
        val interiorFromExterior = computeSquaredEdt(exterior, w, h)
        checkActive()
        for (i in 0 until size) {
            if (opaque[i] && interiorFromExterior[i] <= insetSq) alpha[i] = 255
        }
    }

    for (i in 0 until size) {
        val dSq = edt[i]
        // Pixels inside the silhouette have dSq 0, and enclosed holes are not exterior, so only
        // the outside band from the edge out to r + 0.5 gets ring alpha.
        if (!exterior[i] || dSq <= 0f || dSq > maxDSq) continue
        alpha[i] =
            if (dSq <= solidSq) {
                255
            } else {
                (outlineRingFadeFraction(sqrt(dSq), r) * 255f).roundToInt().coerceIn(0, 255)
            }
    }
    return alpha
}

internal fun smoothAlphaMask(alpha: IntArray, w: Int, h: Int): BooleanArray {
    // Two passes of a separable 3x3 box blur, then threshold at half alpha.
    var smoothed = alpha
    repeat(OUTLINE_MASK_SMOOTH_PASSES) {
        smoothed = boxBlur3x3(smoothed, w, h)
    }
    // After the two blurs, a pixel counts as opaque only if its truncated average alpha is at
    // least half.
    return BooleanArray(w * h) { smoothed[it] >= OUTLINE_SMOOTHED_ALPHA_THRESHOLD }
}

internal fun combineOutlineAlphaMasks(overlayAlpha: IntArray, coverMaskAlpha: IntArray?): IntArray {
    // With no cover mask the same array is returned, not a copy.
    if (coverMaskAlpha == null) return overlayAlpha
    require(overlayAlpha.size == coverMaskAlpha.size) {
        "Overlay and cover-mask alpha grids must have identical dimensions"
    }
    return IntArray(overlayAlpha.size) { index ->
        maxOf(overlayAlpha[index], coverMaskAlpha[index])
    }
}

internal fun removeSmallOutlineComponents(
    opaque: BooleanArray,
    w: Int,
    h: Int,
    minArea: Int
): BooleanArray {
    // A minArea of 1 or less removes nothing, but a fresh copy is still returned so the caller
    // never shares the input array.
    if (minArea <= 1 || w <= 0 || h <= 0) return opaque.copyOf()
    require(opaque.size == w * h) { "Opaque grid dimensions do not match its contents" }

    val cleaned = opaque.copyOf()
    val visited = BooleanArray(opaque.size)
    // The queue restarts at 0 for each component, so after the flood tail equals that component's
    // pixel count, and queue[0 until tail] lists its pixels.
    val queue = IntArray(opaque.size)
    for (index in opaque.indices) {
        if (!opaque[index] || visited[index]) continue

        var head = 0
        var tail = 0
        queue[tail++] = index
        visited[index] = true
        while (head < tail) {
            tail =
                enqueueOpaqueNeighbors(
                    index = queue[head++],
                    opaque = opaque,
                    visited = visited,
                    queue = queue,
                    initialTail = tail,
                    w = w,
                    h = h
                )
        }
        if (tail < minArea) {
            for (component in 0 until tail) cleaned[queue[component]] = false
        }
    }
    return cleaned
}

internal fun countOutlineComponents(
    opaque: BooleanArray,
    w: Int,
    h: Int,
    minArea: Int
): Int {
    if (w <= 0 || h <= 0) return 0
    require(opaque.size == w * h) { "Opaque grid dimensions do not match its contents" }

    val normalizedMinArea = minArea.coerceAtLeast(1)
    val visited = BooleanArray(opaque.size)
    val queue = IntArray(opaque.size)
    var count = 0
    for (index in opaque.indices) {
        if (!opaque[index] || visited[index]) continue

        var head = 0
        var tail = 0
        queue[tail++] = index
        visited[index] = true
        while (head < tail) {
            tail =
                enqueueOpaqueNeighbors(
                    index = queue[head++],
                    opaque = opaque,
                    visited = visited,
                    queue = queue,
                    initialTail = tail,
                    w = w,
                    h = h
                )
        }
        if (tail >= normalizedMinArea) count++
    }
    return count
}

internal fun countEnclosedHoles(
    opaque: BooleanArray,
    w: Int,
    h: Int,
    minArea: Int
): Int {
    if (w <= 0 || h <= 0) return 0
    require(opaque.size == w * h) { "Opaque grid dimensions do not match its contents" }

    val exterior = computeExteriorMask(opaque, w, h)
    val normalizedMinArea = minArea.coerceAtLeast(1)
    val visited = BooleanArray(opaque.size)
    val queue = IntArray(opaque.size)
    var count = 0
    for (index in opaque.indices) {
        // A hole is a transparent pixel that the border flood never reached.
        if (opaque[index] || exterior[index] || visited[index]) continue

        var head = 0
        var tail = 0
        queue[tail++] = index
        visited[index] = true
        while (head < tail) {
            tail =
                enqueueHoleNeighbors(
                    index = queue[head++],
                    opaque = opaque,
                    exterior = exterior,
                    visited = visited,
                    queue = queue,
                    initialTail = tail,
                    w = w,
                    h = h
                )
        }
        if (tail >= normalizedMinArea) count++
    }
    return count
}

private inline fun enqueueHoleNeighbors(
    index: Int,
    opaque: BooleanArray,
    exterior: BooleanArray,
    visited: BooleanArray,
    queue: IntArray,
    initialTail: Int,
    w: Int,
    h: Int
): Int {
    val x = index % w
    var tail = initialTail
    if (x > 0) {
        tail = tryEnqueueHole(index - 1, opaque, exterior, visited, queue, tail)
    }
    if (x < w - 1) {
        tail = tryEnqueueHole(index + 1, opaque, exterior, visited, queue, tail)
    }
    // index >= w means the pixel is not on the top row. The next test excludes the bottom row.
    if (index >= w) {
        tail = tryEnqueueHole(index - w, opaque, exterior, visited, queue, tail)
    }
    if (index < (h - 1) * w) {
        tail = tryEnqueueHole(index + w, opaque, exterior, visited, queue, tail)
    }
    return tail
}

private inline fun tryEnqueueHole(
    neighbor: Int,
    opaque: BooleanArray,
    exterior: BooleanArray,
    visited: BooleanArray,
    queue: IntArray,
    tail: Int
): Int {
    if (opaque[neighbor] || exterior[neighbor] || visited[neighbor]) return tail
    visited[neighbor] = true
    queue[tail] = neighbor
    return tail + 1
}

private inline fun enqueueOpaqueNeighbors(
    index: Int,
    opaque: BooleanArray,
    visited: BooleanArray,
    queue: IntArray,
    initialTail: Int,
    w: Int,
    h: Int
): Int {
    val x = index % w
    val y = index / w
    val minX = (x - 1).coerceAtLeast(0)
    val maxX = (x + 1).coerceAtMost(w - 1)
    val minY = (y - 1).coerceAtLeast(0)
    val maxY = (y + 1).coerceAtMost(h - 1)
    var tail = initialTail
    for (neighborY in minY..maxY) {
        val row = neighborY * w
        for (neighborX in minX..maxX) {
            val neighbor = row + neighborX
            // The centre pixel is already visited, so this skips it.
            if (!opaque[neighbor] || visited[neighbor]) continue
            visited[neighbor] = true
            queue[tail++] = neighbor
        }
    }
    return tail
}

private fun boxBlur3x3(src: IntArray, w: Int, h: Int): IntArray {
    val horizontal = IntArray(w * h)
    for (y in 0 until h) {
        val row = y * w
        for (x in 0 until w) {
            val index = row + x
            var sum = src[index]
            if (x > 0) sum += src[index - 1]
            if (x < w - 1) sum += src[index + 1]
            horizontal[index] = sum
        }
    }

    val blurred = IntArray(w * h)
    for (y in 0 until h) {
        val row = y * w
        for (x in 0 until w) {
            val index = row + x
            var sum = horizontal[index]
            if (y > 0) sum += horizontal[index - w]
            if (y < h - 1) sum += horizontal[index + w]
            // The sum is always divided by 9, even on edge pixels with fewer neighbours, so values
            // at the grid border come out lower than a true average.
            blurred[index] = sum / 9
        }
    }
    return blurred
}

internal fun computeExteriorMask(opaque: BooleanArray, w: Int, h: Int): BooleanArray {
    val size = w * h
    val exterior = BooleanArray(size)
    if (w <= 0 || h <= 0) return exterior
    val queue = IntArray(size)
    var head = 0
    var tail = 0

    fun tryPush(i: Int) {
        if (!opaque[i] && !exterior[i]) {
            exterior[i] = true
            queue[tail++] = i
        }
    }

    // Every transparent pixel on the grid border seeds the flood. Transparent regions that are not
    // reached stay interior.
    for (x in 0 until w) {
        tryPush(x)
        tryPush((h - 1) * w + x)
    }
    for (y in 0 until h) {
        val row = y * w
        tryPush(row)
        tryPush(row + (w - 1))
    }

    while (head < tail) {
        val i = queue[head++]
        val x = i % w
        if (x > 0) tryPush(i - 1)
        if (x < w - 1) tryPush(i + 1)
        if (i >= w) tryPush(i - w)
        if (i < (h - 1) * w) tryPush(i + w)
    }

    return exterior
}

/**
 * Felzenszwalb-Huttenlocher squared EDT over the grid: each pixel gets the
 * squared euclidean distance to the nearest opaque (true) pixel.
 */
private fun computeSquaredEdt(opaque: BooleanArray, w: Int, h: Int): FloatArray {
    val inf = (w.toFloat() * w + h.toFloat() * h + 1f)
    val g = FloatArray(w * h) { i -> if (opaque[i]) 0f else inf }

    // Pass over columns (vertical).
    val tmpCol = FloatArray(h)
    for (x in 0 until w) {
        for (y in 0 until h) tmpCol[y] = g[y * w + x]
        val dt = squaredDt1D(tmpCol)
        for (y in 0 until h) g[y * w + x] = dt[y]
    }
    // Pass over rows (horizontal).
    val tmpRow = FloatArray(w)
    for (y in 0 until h) {
        for (x in 0 until w) tmpRow[x] = g[y * w + x]
        val dt = squaredDt1D(tmpRow)
        for (x in 0 until w) g[y * w + x] = dt[x]
    }
    return g
}

/** 1D squared Euclidean distance transform (lower envelope of parabolas). */
private fun squaredDt1D(f: FloatArray): FloatArray {
    val n = f.size
    // An empty or single-cell line has nothing to propagate, so a copy is returned.
    if (n <= 1) return f.copyOf()
    val d = FloatArray(n)
    val v = IntArray(n)
    val z = FloatArray(n + 1)
    var k = 0
    v[0] = 0
    z[0] = Float.NEGATIVE_INFINITY
    z[1] = Float.POSITIVE_INFINITY
    for (q in 1 until n) {
        val qf = q.toFloat()
        val fq = f[q]
        var s: Float
        while (true) {
            val vk = v[k]
            val vkf = vk.toFloat()
            // q > vk always holds, so the denominator is never zero.
            s = (fq + qf * qf - f[vk] - vkf * vkf) / (2f * qf - 2f * vkf)
            // Parabolas whose region starts after the new intersection are hidden by the new one
            // and are dropped. v[0] is never dropped.
            if (s <= z[k] && k > 0) {
                k--
            } else {
                break
            }
        }
        k++
        v[k] = q
        z[k] = s
        z[k + 1] = Float.POSITIVE_INFINITY
    }
    k = 0
    for (q in 0 until n) {
        // This advances to the parabola whose interval contains q in the lower envelope.
        while (z[k + 1] < q) k++
        val vk = v[k]
        val dq = (q - vk).toFloat()
        d[q] = dq * dq + f[vk]
    }
    return d
}

private fun clampBorderWidth(borderWidthPx: Float, widthPx: Float, heightPx: Float): Float {
    // For a 10 by 6 box the border is capped at (6 - 1) / 2 = 2.5. A negative width becomes 0.
    val maxByDimension = (min(widthPx, heightPx) - 1f).coerceAtLeast(0f)
    return max(0f, borderWidthPx).coerceAtMost(maxByDimension / 2f)
}

// ---------------------------------------------------------------------------
// Outline drawing
// ---------------------------------------------------------------------------

/**
 * Paints [ringData] into [ringDst] as a gradient-coloured ring. When [drawCache] is
 * supplied, its clip path, clip rect, paints, gradient and matrix are reused instead
 * of being allocated per call. The ring bitmap is drawn into its own save layer so
 * the `PorterDuff.Mode.SRC_IN` gradient pass only colours the ring's pixels.
 */
private fun DrawScope.drawRingWithGradientInternal(
    ringData: OutlineRingData,
    ringDst: RectF,
    gradientAngle: Float,
    borderAlpha: Float,
    primaryArgb: Int,
    whiteArgb: Int,
    borderWidthPx: Float,
    overlayRotation: Float,
    cornerRadiusPx: Float,
    drawCache: OutlineDrawCache?,
) {
    val w = size.width
    val h = size.height
    // A recycled bitmap cannot be drawn, and an empty destination or zero alpha would draw
    // nothing, so these cases return early.
    if (w <= 0f || h <= 0f || borderAlpha <= 0f || ringData.ringBitmap.isRecycled || ringDst.width() <= 0f || ringDst.height() <= 0f) return

    val cx = w / 2f
    val cy = h / 2f

    // Treat [primaryArgb] as the hot colour and [whiteArgb] as the cool tail.
    val compositeCanvas = drawContext.canvas.nativeCanvas
    val saveCount = compositeCanvas.saveCount
    val alphaByte = (borderAlpha * 255).toInt().coerceIn(0, 255)
    // borderAlpha replaces each colour's own alpha. For example, 0.5 gives 127 (0x7F) in the top
    // byte with the RGB bits kept.
    val hotColor = (alphaByte shl 24) or (primaryArgb and 0x00FFFFFF)
    val coolColor = (alphaByte shl 24) or (whiteArgb and 0x00FFFFFF)

    compositeCanvas.save()
    if (cornerRadiusPx > 0f) {
        val bandPx = borderWidthPx.coerceAtLeast(0f)
        // Capped at half the expanded rect's shorter side. For w=100, h=60 and a 4 px band, the
        // cap is (60+8)/2 = 34.
        val clipRadiusPx = (cornerRadiusPx + bandPx).coerceIn(
            0f,
            (min(w, h) + bandPx * 2f) / 2f,
        )
        val clipPath = drawCache?.clipPath ?: Path()
        clipPath.reset()
        val clipRect = drawCache?.clipRect ?: RectF()
        // The clip is grown by the band width so the part of the ring drawn outside the bounds is
        // not cut off.
        clipRect.set(-bandPx, -bandPx, w + bandPx, h + bandPx)
        clipPath.addRoundRect(clipRect, clipRadiusPx, clipRadiusPx, Path.Direction.CW)
        compositeCanvas.clipPath(clipPath)
    }
    // The layer is bounded by ringDst, so the SRC_IN pass below only sees the ring bitmap's pixels
    // and not what is already on the canvas.
    compositeCanvas.saveLayer(ringDst, null)
    compositeCanvas.save()
    if (overlayRotation != 0f) {
        // Rotate the ring bitmap around the centre of the drawing area.
        compositeCanvas.rotate(overlayRotation, cx, cy)
    }

    val ringPaint =
        drawCache?.bitmapPaint ?: Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    compositeCanvas.drawBitmap(ringData.ringBitmap, null, ringDst, ringPaint)
    // The inner save/restore limits the rotation to the bitmap; the gradient rect below is drawn
    // unrotated.
    compositeCanvas.restore()

    // Colour the ring with the rotated sweep gradient; SRC_IN keeps only the
    // pixels the ring bitmap covers in the layer.
    val sweep =
        drawCache?.getGradient(cx, cy, hotColor, coolColor)
            ?: SweepGradient(
                cx,
                cy,
                intArrayOf(hotColor, hotColor, coolColor, hotColor, hotColor),
                floatArrayOf(0f, 0.25f, 0.5f, 0.75f, 1f),
            )
    val sweepMatrix = drawCache?.matrix ?: Matrix()
    // Reset is required because the cached matrix is reused across calls; otherwise each
    // postRotate would add to the previous angle.
    sweepMatrix.reset()
    sweepMatrix.postRotate(gradientAngle, cx, cy)
    sweep.setLocalMatrix(sweepMatrix)

    val maskPaint =
        drawCache?.gradientPaint ?: Paint(Paint.ANTI_ALIAS_FLAG).apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        }
    maskPaint.shader = sweep
    compositeCanvas.drawRect(ringDst, maskPaint)
    // Unwinds the clip save, the layer and any leftover state in one step, so the layer is
    // composited and the caller's canvas ends as it started. The count is taken before the first
    // save.
    compositeCanvas.restoreToCount(saveCount)
}

/**
 * Draws [ringData] inside this drawing area inset by the border width, either
 * aspect-fitted and centred ([fitToContent]) or stretched to fill it.
 */
fun DrawScope.drawOutlineRingWithGradient(
    ringData: OutlineRingData,
    borderWidthPx: Float,
    gradientAngle: Float,
    borderAlpha: Float,
    primaryArgb: Int,
    whiteArgb: Int,
    fitToContent: Boolean = true,
    overlayRotation: Float = 0f,
    cornerRadiusPx: Float = 0f,
    drawCache: OutlineDrawCache? = null,
) {
    val w = size.width
    val h = size.height
    if (w <= 0f || h <= 0f) return

    val normalizedBorderWidthPx = clampBorderWidth(borderWidthPx, w, h)

    // Clamped to at least 1 so the scale divisions below never divide by zero.
    val srcRingW = ringData.originalWidth.toFloat().coerceAtLeast(1f)
    val srcRingH = ringData.originalHeight.toFloat().coerceAtLeast(1f)

    val ringDst: RectF
    if (fitToContent) {
        val contentWidth =
            (w - normalizedBorderWidthPx * 2f).coerceAtLeast(1f)
        val contentHeight =
            (h - normalizedBorderWidthPx * 2f).coerceAtLeast(1f)
        val scale = min(
            contentWidth / srcRingW,
            contentHeight / srcRingH,
        )
        // dilateRadius is in source-bitmap pixels, so it is scaled by the same factor as the
        // bitmap.
        val dilate = ringData.dilateRadius * scale
        val scaledW = srcRingW * scale
        val scaledH = srcRingH * scale
        // Centres the scaled ring in the inset area. With a width of 100, a border of 4 and
        // scaledW of 80, left = 4 + (92-80)/2 = 10.
        val left = normalizedBorderWidthPx + (contentWidth - scaledW) / 2f
        val top = normalizedBorderWidthPx + (contentHeight - scaledH) / 2f
        ringDst = RectF(left - dilate, top - dilate, left + scaledW + dilate, top + scaledH + dilate)
    } else {
        // Stretch the ring bitmap on each axis to fill the inset area; the
        // dilation is converted with the same per-axis scale factors.
        val width = (w - normalizedBorderWidthPx * 2f).coerceAtLeast(1f)
        val height = (h - normalizedBorderWidthPx * 2f).coerceAtLeast(1f)
        val scaleX = width / srcRingW
        val scaleY = height / srcRingH
        val dilateX = ringData.dilateRadius * scaleX
        val dilateY = ringData.dilateRadius * scaleY
        ringDst =
            RectF(normalizedBorderWidthPx - dilateX, normalizedBorderWidthPx - dilateY, normalizedBorderWidthPx + width + dilateX, normalizedBorderWidthPx + height + dilateY)
    }

    drawRingWithGradientInternal(
        ringData = ringData,
        ringDst = ringDst,
        gradientAngle = gradientAngle,
        borderAlpha = borderAlpha,
        primaryArgb = primaryArgb,
        whiteArgb = whiteArgb,
        borderWidthPx = normalizedBorderWidthPx,
        overlayRotation = overlayRotation,
        cornerRadiusPx = cornerRadiusPx,
        drawCache = drawCache,
    )
}

/**
 * Draws a rounded-rect outline just outside this drawing area that fades outward
 * over [borderWidthPx] and is coloured by a sweep gradient rotated by [gradientAngle].
 *
 * [cornerRadiusPx] is the corner radius of the rounded rect in pixels, or 0 for a
 * sharp rectangle.
 */
internal fun DrawScope.drawFadedRoundRectOutline(
    gradientAngle: Float,
    borderAlpha: Float,
    primaryArgb: Int,
    whiteArgb: Int,
    borderWidthPx: Float,
    cornerRadiusPx: Float,
    drawCache: OutlineDrawCache,
) {
    val w = size.width
    val h = size.height
    if (w <= 0f || h <= 0f || borderAlpha <= 0f) return
    // A border under one pixel draws nothing.
    if (borderWidthPx < 1f) return

    val cx = w / 2f
    val cy = h / 2f
    val sweep = drawCache.getGradient(cx, cy, primaryArgb, whiteArgb)
    drawCache.matrix.reset()
    drawCache.matrix.postRotate(gradientAngle, cx, cy)
    sweep.setLocalMatrix(drawCache.matrix)

    val nativeCanvas = drawContext.canvas.nativeCanvas

    // Draw the cached faded-ring mask tinted by the sweep in one pass; without a
    // mask, fall back to stroked bands.
    val fadedRoundRectOutlineMask =
        drawCache.fadedRoundRectMask(
            w.roundToInt(),
            h.roundToInt(),
            borderWidthPx,
            cornerRadiusPx,
        )
    if (fadedRoundRectOutlineMask != null) {
        val paint = drawCache.ringMaskPaint
        paint.shader = sweep
        paint.alpha = (borderAlpha * 255f).roundToInt().coerceIn(0, 255)
        // The mask bitmap covers the area plus padPx on every side, so it is drawn into a rect
        // expanded by the same pad.
        val pad = fadedRoundRectOutlineMask.padPx.toFloat()
        val dst = drawCache.strokeRect
        dst.set(-pad, -pad, w + pad, h + pad)
        nativeCanvas.drawBitmap(fadedRoundRectOutlineMask.bitmap, null, dst, paint)
        // Clear the shader and alpha again because ringMaskPaint is shared through the cache and
        // later users expect it unchanged.
        paint.shader = null
        paint.alpha = 255
        return
    }

    drawFadedRoundRectOutlineBands(
        sweep = sweep,
        borderAlpha = borderAlpha,
        borderWidthPx = borderWidthPx,
        cornerRadiusPx = cornerRadiusPx,
        drawCache = drawCache,
    )
}

/**
 * Fallback for [drawFadedRoundRectOutline] when no mask bitmap is available:
 * strokes concentric rounded rects whose alpha follows [outlineRingFadeFraction].
 */
private fun DrawScope.drawFadedRoundRectOutlineBands(
    sweep: SweepGradient,
    borderAlpha: Float,
    borderWidthPx: Float,
    cornerRadiusPx: Float,
    drawCache: OutlineDrawCache,
) {
    val w = size.width
    val h = size.height
    drawCache.strokePaint.shader = sweep
    val nativeCanvas = drawContext.canvas.nativeCanvas

    // About one band per pixel of border width, at most 24.
    val steps =
        ceil(borderWidthPx.toDouble()).toFloat().toInt().coerceIn(1, MAX_OUTLINE_FADE_STEPS)
    val stepWidthPx = borderWidthPx / steps
    // Neighbouring bands overlap by half a pixel.
    drawCache.strokePaint.strokeWidth = stepWidthPx + OUTLINE_FADE_BAND_OVERLAP_PX
    for (i in 0 until steps) {
        // Each band is sampled at its centre. A 6 px border with 6 steps gives 0.5, 1.5, …, 5.5.
        val dist = (i + 0.5f) * stepWidthPx
        val fade = outlineRingFadeFraction(dist, borderWidthPx)
        if (fade <= 0f) continue
        drawCache.strokePaint.alpha = (fade * borderAlpha * 255f).roundToInt().coerceIn(0, 255)
        drawCache.strokeRect.set(-dist, -dist, w + dist, h + dist)
        // The radius grows with the distance so that each band stays concentric with the edge.
        val radius = cornerRadiusPx + dist
        nativeCanvas.drawRoundRect(
            drawCache.strokeRect,
            radius,
            radius,
            drawCache.strokePaint
        )
    }
}

/** Draws [ringData] stretched over this drawing area, expanded by its dilation radius. */
fun DrawScope.drawRenderedOverlayRingWithGradient(
    ringData: OutlineRingData,
    gradientAngle: Float,
    borderAlpha: Float,
    primaryArgb: Int,
    whiteArgb: Int,
    borderWidthPx: Float,
    overlayRotation: Float,
    cornerRadiusPx: Float,
    drawCache: OutlineDrawCache? = null,
) {
    val w = size.width
    val h = size.height
    if (w <= 0f || h <= 0f) return
    val srcRingW = ringData.originalWidth.toFloat().coerceAtLeast(1f)
    val srcRingH = ringData.originalHeight.toFloat().coerceAtLeast(1f)
    // The source bitmap is stretched to w×h, so each axis uses its own scale for the dilation.
    val dilateX = ringData.dilateRadius * (w / srcRingW)
    val dilateY = ringData.dilateRadius * (h / srcRingH)
    val ringDst = RectF(-dilateX, -dilateY, w + dilateX, h + dilateY)
    drawRingWithGradientInternal(
        ringData = ringData,
        ringDst = ringDst,
        gradientAngle = gradientAngle,
        borderAlpha = borderAlpha,
        primaryArgb = primaryArgb,
        whiteArgb = whiteArgb,
        borderWidthPx = borderWidthPx,
        overlayRotation = overlayRotation,
        cornerRadiusPx = cornerRadiusPx,
        drawCache = drawCache,
    )
}

// ---------------------------------------------------------------------------
// Fade curve & corner-fraction quantization
// ---------------------------------------------------------------------------

/** Corner radius in pixels for a corner bucket given in percent of the minimum dimension. */
fun canonicalCornerRadiusPx(cornerFractionBucket: Int, workingMinDimPx: Int): Float {
    if (cornerFractionBucket > 0 && workingMinDimPx > 0) {
        // For example, bucket 12 with a minimum dimension of 200 gives 24 px.
        return cornerFractionBucket / OUTLINE_CORNER_FRACTION_BUCKET_SCALE * workingMinDimPx
    }
    return 0f
}

/** A ring is only traced for targets at least 48 px on both sides. */
fun isTraceableRingTarget(targetSize: IntSize): Boolean =
    targetSize.width >= OUTLINE_RENDERED_TARGET_MIN && targetSize.height >= OUTLINE_RENDERED_TARGET_MIN

/**
 * Fade at [dist] outside the edge: full up to 0.45·[radius], then a squared ramp
 * down to 0 at [radius] + 0.5.
 */
fun outlineRingFadeFraction(dist: Float, radius: Float): Float {
    // No fade is applied on or inside the edge.
    if (dist <= 0f) return 0f
    val fullBrightnessEdge = radius * OUTLINE_RING_SOLID_CORE_FRACTION
    if (dist <= fullBrightnessEdge) return 1f
    val outerEdge = radius + 0.5f
    if (dist >= outerEdge) return 0f
    // For radius 10, the full edge is 4.5 and the outer edge is 10.5. At dist 7.5, t = 1 - 3/6 =
    // 0.5, so the fade is 0.25.
    val t = 1f - (dist - fullBrightnessEdge) / (outerEdge - fullBrightnessEdge)
    return t * t
}
