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

private val reportedWidthClampKeys = OpaqueRingKeyCache<String>(OPAQUE_COVER_KEY_CACHE_MAX)

/** Rendered ring masks, sized by bitmap bytes; evicted bitmaps are recycled. */
private val renderedOutlineRingCache =
    OutlineRingLruCache<RenderedOutlineRingCacheKey, OutlineRingData>(
        OUTLINE_RING_CACHE_MAX_BYTES,
        { it.ringBitmap.allocationByteCount },
        { safeRecycle(it.ringBitmap) },
    )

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
        widthPx = baked,
        wasClamped = desired > maxBaked,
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
        cornerRadiusPx = canonicalCornerRadiusPx(fractionBucket, minDim),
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
private fun resolveRingCacheKey(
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
        workingWidthPx = layout.width,
        workingHeightPx = layout.height,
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
        w,
        h,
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
