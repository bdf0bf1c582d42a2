package com.obnelia.launcher.ui.home

import androidx.compose.ui.unit.IntSize
import kotlin.math.roundToInt

/**
 * The size the silhouette is traced at: the padded card slot aspect-fit
 * around the artwork's aspect. Returns [IntSize.Zero] for a degenerate slot
 * or a non-finite or non-positive aspect.
 */
internal fun resolvePlatformSilhouetteFrameSize(
    paddedCardSizePx: IntSize,
    artworkAspect: Float,
): IntSize {
    val w = paddedCardSizePx.width
    val h = paddedCardSizePx.height
    if (w <= 0 || h <= 0) return IntSize.Zero
    if (!artworkAspect.isFinite() || artworkAspect <= 0f) return IntSize.Zero
    val slotAspect = w.toFloat() / h.toFloat()
    // For a 300x200 slot (1.5) and artwork of 0.5, the width is cut to round(200 * 0.5) = 100,
    // giving 100x200.
    return if (slotAspect >= artworkAspect) {
        IntSize(
            width = (h * artworkAspect).roundToInt().coerceAtLeast(1),
            height = h,
        )
    } else {
        IntSize(
            width = w,
            height = (w / artworkAspect).roundToInt().coerceAtLeast(1),
        )
    }
}

/**
 * The foreground layer role traced for the silhouette, or null when
 * [hideBackground] is false or the configured foreground style has no image
 * ([PlatformCardForeground.Title] / [PlatformCardForeground.Hide]).
 */
internal fun platformSilhouetteForegroundRole(
    hideBackground: Boolean,
    foreground: PlatformCardForeground,
): String? {
    // The silhouette comes from the foreground image only when the background is hidden.
    if (!hideBackground) return null
    return when (foreground) {
        PlatformCardForeground.Logo -> "logo"
        PlatformCardForeground.Icon -> "icon"
        PlatformCardForeground.Title, PlatformCardForeground.Hide -> null
    }
}

/**
 * The padded card slot — [cardSizePx] inset by [ringPaddingPx] on each side.
 * Returns [IntSize.Zero] for a degenerate measurement.
 */
internal fun platformSilhouettePaddedCardSize(cardSizePx: IntSize, ringPaddingPx: Int): IntSize {
    if (cardSizePx.width <= 0 || cardSizePx.height <= 0) return IntSize.Zero
    // Negative padding counts as zero. The inset is doubled because both sides are padded: 120x80
    // with padding 4 gives 112x72.
    val inset = ringPaddingPx.coerceAtLeast(0) * 2
    val w = cardSizePx.width - inset
    val h = cardSizePx.height - inset
    // Padding that uses up a whole side yields Zero, which callers treat as degenerate.
    return if (w > 0 && h > 0) IntSize(w, h) else IntSize.Zero
}

/**
 * Size the runtime silhouette will be traced at: [measuredFallback] when the
 * padded slot is [IntSize.Zero], [IntSize.Zero] while [artworkAspect] is not
 * yet known, otherwise the aspect-fit frame.
 */
internal fun resolvePlatformRingTargetSize(
    paddedCardSizePx: IntSize,
    artworkAspect: Float?,
    measuredFallback: IntSize,
): IntSize = when {
    // The slot check comes first, so the measured fallback is used even before the aspect is
    // known.
    paddedCardSizePx == IntSize.Zero -> measuredFallback
    artworkAspect == null -> IntSize.Zero
    else -> resolvePlatformSilhouetteFrameSize(paddedCardSizePx, artworkAspect)
}

/**
 * Plan the silhouette warm for one learned artwork, or null when the [role]
 * isn't the configured [PlatformOutlineWarmConfig.foregroundRole], the uri is
 * blank, or the aspect-fit frame isn't a traceable ring target.
 */
internal fun planPlatformOutlineWarm(
    role: String,
    uri: String,
    artworkAspect: Float,
    config: PlatformOutlineWarmConfig,
): PendingRingWarm? {
    if (role != config.foregroundRole) return null
    // The trimmed uri becomes the request, so uris that differ only by surrounding whitespace
    // dedupe together.
    val trimmedUri = uri.trim()
    if (trimmedUri.isEmpty()) return null
    val frame = resolvePlatformSilhouetteFrameSize(config.paddedCardSizePx, artworkAspect)
    if (!isTraceableRingTarget(frame)) return null
    return PendingRingWarm(
        request = OutlineWarmRequest.Cover(coverUri = trimmedUri, targetSize = frame),
        borderWidthPx = config.borderWidthPx,
        cornerRadiusPx = 0f,
        maxSilhouetteComponents = config.maxSilhouetteComponents,
    )
}

/**
 * Plan every warm for a batch of learned artworks against one config,
 * deduplicated by request identity. Order follows [learned].
 */
internal fun planPlatformOutlineWarms(
    learned: List<PlatformArtworkAspect>,
    config: PlatformOutlineWarmConfig,
): List<PendingRingWarm> {
    // add returns false for a repeat, so the first plan in learned order is kept and later
    // duplicates are dropped.
    val seen = LinkedHashSet<Any>()
    return learned.mapNotNull { artwork ->
        planPlatformOutlineWarm(artwork.role, artwork.uri, artwork.aspect, config)
            ?.takeIf { seen.add(it.request.identity()) }
    }
}
