@file:JvmName("OutlineRingPrefetcherKt")

package com.obnelia.launcher.ui.home

import androidx.compose.ui.unit.IntSize
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

/** Capacity of the cover-arrival warm queues. */
internal const val OUTLINE_WARM_QUEUE_CAPACITY = 64

private const val TAG = "OutlineRingPrefetcher"

/**
 * Plans ring warms for arrived covers against the given card geometry,
 * using each arrival's own cover aspect. De-duplicated by request identity.
 */
internal fun planWarmsForArrivals(
    arrivals: List<CoverArrival>,
    geometry: OutlineCardGeometry
): List<PendingRingWarm> {
    // The card size is the reference whose longer edge sets the ring size.
    val frameSize = geometry.cardSize
    // Dedupe spans all arrivals in this call. The inner planner only dedupes within its own
    // single-game call.
    val dedupe = mutableSetOf<String>()
    val warms = ArrayList<PendingRingWarm>()
    arrivals.forEach { arrival ->
        val games = listOf(arrival.game)
        // One game gives the index list [0]. The lambda ignores the URI and returns this arrival's
        // own aspect.
        val request = planOutlineRingWarmRequests(games, games.indices.toList(), frameSize) {
            arrival.coverAspectRatio
        }.singleOrNull()
        val warm = request
            ?.takeIf { dedupe.add(it.identity()) }
            ?.let { resolveRingWarmGeometryInputs(it, geometry) }
        warm?.let(warms::add)
    }
    return warms
}

/**
 * Combines a warm request with the card's border width and corner radius
 * into the queue payload.
 */
internal fun resolveRingWarmGeometryInputs(
    request: OutlineWarmRequest,
    geometry: OutlineCardGeometry
): PendingRingWarm = PendingRingWarm(
    request = request,
    borderWidthPx = geometry.borderWidthPx,
    cornerRadiusPx = geometry.cornerRadiusPx
)

/**
 * The ring target size: the reference size's longer edge fitted to the cover
 * aspect. Returns [IntSize.Zero] for an empty reference size or a degenerate
 * (non-positive/non-finite) aspect so callers skip the pre-warm.
 */
internal fun resolveOutlineWarmTargetSize(
    referenceSize: IntSize,
    coverAspectRatio: Float
): IntSize {
    // Example: 300x400 at aspect 0.75 gives 300x400; at aspect 2.0 it gives 400x200.
    val maxEdge = maxOf(referenceSize.width, referenceSize.height)
    if (maxEdge <= 0) return IntSize.Zero
    if (!coverAspectRatio.isFinite() || coverAspectRatio <= 0f) return IntSize.Zero
    return if (coverAspectRatio >= 1f) {
        // coerceAtLeast(1) keeps an extreme aspect from rounding an edge to 0. For example, 400 /
        // 1000 = 0.4 rounds to 0, so it becomes 1.
        IntSize(maxEdge, (maxEdge / coverAspectRatio).roundToInt().coerceAtLeast(1))
    } else {
        IntSize((maxEdge * coverAspectRatio).roundToInt().coerceAtLeast(1), maxEdge)
    }
}

/**
 * Must match the keys built in planOverlayWarm and planCoverWarm. A null mask URI and an empty one
 * give the same identity.
 */
internal fun OutlineWarmRequest.identity(): String = when (this) {
    is OutlineWarmRequest.Cover -> "cover:$coverUri"
    is OutlineWarmRequest.Overlay -> "overlay:$overlayUri|${coverMaskUri.orEmpty()}"
}

/**
 * Plans one outline ring warm per listed game index: the overlay ring when the
 * game has an active overlay, otherwise the cover ring. De-duplicated by
 * request identity.
 */
internal fun planOutlineRingWarmRequests(
    games: List<GameTile>,
    indices: List<Int>,
    referenceSize: IntSize,
    coverAspectOf: (String) -> Float?
): List<OutlineWarmRequest> {
    val dedupe = mutableSetOf<String>()
    val requests = ArrayList<OutlineWarmRequest>()
    indices.forEach { index ->
        val game = games.getOrNull(index) ?: return@forEach
        // When the overlay branch yields null (duplicate or zero size), the cover ring is not
        // tried instead.
        val request = if (game.overlayUri != null && game.overlayEnabled &&
            game.overlayUri.isNotBlank()
        ) {
            planOverlayWarm(game, game.overlayUri, referenceSize, coverAspectOf, dedupe)
        } else {
            planCoverWarm(game, referenceSize, coverAspectOf, dedupe)
        }
        request?.let(requests::add)
    }
    return requests
}

/**
 * The overlay box's frame aspect for a warm, resolved with
 * [resolveOverlayFrameAspect]/[shouldPreserveOverlayFrame]: the overlay's
 * metadata aspect (or the tile aspect), the cover's display aspect when it is
 * finite and positive (else the tile aspect), and whether the overlay frame is
 * preserved.
 */
internal fun resolveOverlayFrameAspectForWarm(
    game: GameTile,
    coverDisplayAspect: Float?
): Float {
    val metadataAspect = game.overlayAspectRatio ?: game.aspectRatio
    // Null, NaN, infinite or non-positive display aspects fall back to the tile aspect.
    val displayAspect = coverDisplayAspect
        ?.takeIf { it.isFinite() && it > 0f }
        ?: game.aspectRatio
    val hasActiveOverlay = game.overlayEnabled && !game.overlayUri.isNullOrBlank()
    // Overlay metadata counts as present when an aspect was recorded or the
    // preserve flag is set; the resolved metadataAspect is never null.
    val overlayMetadata = game.overlayAspectRatio != null ||
        game.overlayPreserveAspectRatio
    val preserveFrame = shouldPreserveOverlayFrame(
        overlayActive = hasActiveOverlay,
        preserveOverlayAspect = overlayMetadata
    )
    return resolveOverlayFrameAspect(metadataAspect, displayAspect, preserveFrame)
}

private fun planOverlayWarm(
    game: GameTile,
    overlayUri: String,
    referenceSize: IntSize,
    coverAspectOf: (String) -> Float?,
    seen: MutableSet<String>
): OutlineWarmRequest? {
    // The key is claimed before the size check, so a zero-size result still blocks later requests
    // with the same key.
    val key = "overlay:$overlayUri|${game.overlayMaskUri.orEmpty()}"
    if (!seen.add(key)) return null
    // With no cover URI, coverAspect stays null and the tile aspect is used.
    val coverAspect = game.coverArtUri?.takeIf(String::isNotBlank)?.let(coverAspectOf)
    val targetSize = resolveOutlineWarmTargetSize(
        referenceSize,
        resolveOverlayFrameAspectForWarm(game, coverAspect)
    )
    if (targetSize == IntSize.Zero) return null
    return OutlineWarmRequest.Overlay(
        overlayUri = overlayUri,
        coverMaskUri = game.overlayMaskUri,
        targetSize = targetSize
    )
}

private fun planCoverWarm(
    game: GameTile,
    referenceSize: IntSize,
    coverAspectOf: (String) -> Float?,
    seen: MutableSet<String>
): OutlineWarmRequest? {
    val coverUri = game.coverArtUri?.takeIf(String::isNotBlank) ?: return null
    if (!seen.add("cover:$coverUri")) return null
    // Unlike overlays, a cover with no known aspect is skipped rather than using the tile aspect.
    val coverAspect = coverAspectOf(coverUri) ?: return null
    val targetSize = resolveOutlineWarmTargetSize(referenceSize, coverAspect)
    if (targetSize == IntSize.Zero) return null
    return OutlineWarmRequest.Cover(coverUri, targetSize)
}
