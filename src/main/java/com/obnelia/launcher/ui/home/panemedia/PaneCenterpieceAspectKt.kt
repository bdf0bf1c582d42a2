@file:JvmName("PaneCenterpieceAspectKt")

package com.obnelia.launcher.ui.home.panemedia

import com.obnelia.launcher.ui.home.ArtworkMetadataStore
import com.obnelia.launcher.ui.home.CoverAspectRatioCache

/**
 * Records a decoded artwork's aspect (width / height) for [uri] in [CoverAspectRatioCache] and
 * [ArtworkMetadataStore], and returns it.
 * Returns null for a null or blank [uri], non-positive sides, or an aspect [clampAspect] rejects,
 * without touching any cache.
 */
internal fun recordPaneCenterpieceAspect(uri: String?, width: Int, height: Int): Float? {
    // Checking height first keeps the division below from dividing by zero or yielding a negative
    // ratio. A rejected input returns before either cache is written.
    if (uri.isNullOrBlank() || width <= 0 || height <= 0) return null
    // For example, 1920 x 1080 gives about 1.778. If clampAspect rejects the ratio, both caches
    // keep their old entries.
    val ratio = clampAspect(width.toFloat() / height) ?: return null
    CoverAspectRatioCache.put(uri, ratio)
    ArtworkMetadataStore.recordAspect(uri, ratio)
    return ratio
}

/** Builds the centerpiece aspect seed from cached screenshot and video aspects. */
internal fun paneCenterpieceAspectSeed(
    screenshotCached: Float?,
    videoCached: Float?,
): PaneCenterpieceAspect = PaneCenterpieceAspect(
    screenshot = clampAspect(screenshotCached),
    video = clampAspect(videoCached),
)

/**
 * The staged screenshot's update. [PaneCenterpieceAspect.value] still prefers a player-reported
 * video aspect over this screenshot.
 */
internal fun PaneCenterpieceAspect.withScreenshotAspect(ratio: Float?): PaneCenterpieceAspect {
    // A rejected ratio keeps the previous screenshot aspect rather than clearing it.
    val clamped = clampAspect(ratio) ?: return this
    return copy(screenshot = clamped)
}

/**
 * The video still's update: it only stands in until the player reports the stream's aspect
 * (see [withPlayerVideoAspect]), and is ignored after that.
 */
internal fun PaneCenterpieceAspect.withVideoStillAspect(ratio: Float?): PaneCenterpieceAspect {
    // This check runs before clamping, so a still that decodes after the player reports is dropped
    // whatever its value.
    if (videoFromPlayer) return this
    val clamped = clampAspect(ratio) ?: return this
    return copy(video = clamped)
}

/**
 * Records the video player's reported aspect as authoritative: it replaces the still's estimate
 * and, via [videoFromPlayer], is never overwritten by a still that lands later.
 */
internal fun PaneCenterpieceAspect.withPlayerVideoAspect(ratio: Float?): PaneCenterpieceAspect {
    // The flag is not checked here, so a later player report replaces an earlier one.
    val clamped = clampAspect(ratio) ?: return this
    return copy(video = clamped, videoFromPlayer = true)
}

/**
 * The aspect the cover is sized by on first paint: the cached aspect if [clampAspect] accepts it,
 * otherwise [fallback], checked the same way.
 */
internal fun paneCoverAspectSeed(cached: Float?, fallback: Float?): Float? =
    clampAspect(cached) ?: clampAspect(fallback)

/**
 * Runtime correction from the decoded cover. A reported aspect that [clampAspect] rejects keeps
 * the current value.
 */
internal fun paneCoverAspectUpdate(current: Float?, reported: Float?): Float? {
    // A rejected report keeps current, even when current is null.
    val ratio = clampAspect(reported) ?: return current
    return ratio
}

/**
 * Whether the static centerpiece still is shown: hidden only while a mounted player's video
 * covers the card.
 */
internal fun paneCenterpieceStillVisible(playerMounted: Boolean, videoCoversCard: Boolean): Boolean =
    !playerMounted || !videoCoversCard
