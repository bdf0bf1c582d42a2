package com.obnelia.launcher.ui.home.collections

import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.resolveOverlayFrameAspectForWarm
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * Geometry of the collection cover fan: its intrinsic and motion footprints, the fit of a fan
 * into a box, and the vertical placement of its cards for a [FanVerticalAlignment].
 */
internal object FanPreviewGeometry {
    /** Share of a card's arc offset applied when the fan is pinned to the top or bottom edge. */
    const val ALIGNED_ARC_SCALE = 0.5f

    /**
     * Returns the resting footprint of a [cardCount]-card fan drawing [cardWidth]-wide covers
     * whose tallest is [tallestCardHeight]. A single cover gets no arc slack.
     */
    fun intrinsicSize(
        cardCount: Int,
        cardWidth: Dp,
        tallestCardHeight: Dp,
        spreadProgress: Float = 1f,
        coverScale: Float = 1f,
        overlapPercent: Float = 0.6f,
        arcHeight: Dp = 4.dp,
    ): DpSize {
        // A count of zero or less draws nothing.
        if (cardCount <= 0) return DpSize.Zero
        // A single card has no arc to rise along, so it needs no extra height.
        val arcSlack = if (cardCount > 1) arcHeight else 0.dp
        return DpSize(
            width = intrinsicWidth(cardCount, cardWidth, spreadProgress, coverScale, overlapPercent),
            height = tallestCardHeight * coverScale + arcSlack,
        )
    }

    /**
     * Returns the footprint of the fan with its cards tilted by [maxRotation] degrees: the spread,
     * the rotated bounds of the cover and the parallax allowance on every side.
     */
    fun motionSize(
        cardCount: Int,
        cardWidth: Dp,
        tallestCardHeight: Dp,
        spreadProgress: Float = 1f,
        coverScale: Float = 1f,
        overlapPercent: Float = 0.6f,
        arcHeight: Dp = 4.dp,
        maxRotation: Float = 8f,
    ): DpSize {
        if (cardCount <= 0) return DpSize.Zero
        val tilt = maxRotation * PI.toFloat() / 180f
        val sinTilt = sin(tilt)
        val cosTilt = cos(tilt)
        val coverWidthPx = cardWidth.value * coverScale
        val coverHeightPx = tallestCardHeight.value * coverScale
        // Step between neighbouring cards: 100 dp covers at 0.6 overlap and full spread sit 40 dp
        // apart. The Px-named values hold dp and go back through .dp.
        val spacingPx = cardWidth.value * (1f - overlapPercent) * spreadProgress
        val cardsBelow = (cardCount - 1).toFloat()
        val spreadSpanPx = spacingPx * cardsBelow
        val arcPx = if (cardCount > 1) arcHeight.value else 0f
        // Horizontal: the spread plus the rotated cover, with the tilted height reaching out on both ends.
        val motionWidthPx = spreadSpanPx +
            coverWidthPx * cosTilt +
            2f * (coverHeightPx * sinTilt) +
            2f * PARALLAX_ALLOWANCE.value
        // Vertical: one axis-aligned span of the tilted cover plus the arc.
        val motionHeightPx = coverWidthPx * sinTilt + coverHeightPx * cosTilt + arcPx +
            2f * PARALLAX_ALLOWANCE.value
        return DpSize(width = motionWidthPx.dp, height = motionHeightPx.dp)
    }

    /**
     * Largest cover width and fan overlap that fit a [box] for up to [maxCards] cards of
     * [tallestAspect]. The card count drops from [maxCards] toward one until the overlap the width
     * needs is no tighter than [tightestOverlap]; a single card takes the smaller of the height and
     * width bounds.
     */
    fun fitToBox(
        box: DpSize,
        maxCards: Int = 5,
        tallestAspect: Float = TALLEST_FAN_ASPECT,
        arcHeight: Dp = 4.dp,
        maxRotation: Float = 8f,
        defaultOverlapPercent: Float = 0.6f,
        loosestOverlap: Float = 0.4f,
        tightestOverlap: Float = 0.8f,
    ): FanFit {
        // Aspect is cover width over height and is divided by below; the floor keeps the footprint
        // finite.
        val safeAspect = tallestAspect.coerceAtLeast(0.1f)
        val tilt = PI.toFloat() * maxRotation / 180f
        val sinTilt = sin(tilt)
        val cosTilt = cos(tilt)
        // Width and height of a rotated unit-width cover's footprint.
        val widthPerCover = sinTilt * 2f / safeAspect + cosTilt
        val heightPerCover = sinTilt + cosTilt / safeAspect
        val availableWidth = box.width - PARALLAX_ALLOWANCE * 2f
        // A maxCards of zero or less still tries one card, and the one-card pass always returns.
        for (covers in maxCards.coerceAtLeast(1) downTo 1) {
            val arcSlack = if (covers > 1) arcHeight else 0.dp
            val availableHeight = box.height - arcSlack - PARALLAX_ALLOWANCE * 2f
            // Clamped at zero when the arc and parallax allowance exceed the box height.
            val coverWidthFromHeight = (availableHeight / heightPerCover).coerceAtLeast(0.dp)
            // One card has no spread, so only the direct width bound can limit it.
            if (covers == 1) {
                val coverWidthFromWidth = (availableWidth / widthPerCover).coerceAtLeast(0.dp)
                val coverWidth = minOf(coverWidthFromHeight, coverWidthFromWidth)
                return FanFit(cardWidth = coverWidth, overlapPercent = defaultOverlapPercent,
                    cardCount = 1)
            }
            // A box too short for any cover leaves a width of zero; skipping that case avoids
            // dividing by zero and moves on to fewer cards.
            if (coverWidthFromHeight > 0.dp) {
                // Overlap at which the spread of this many covers exactly fills the available width.
                val requiredOverlap = 1f - (availableWidth / coverWidthFromHeight - widthPerCover) /
                    (covers - 1)
                if (requiredOverlap <= tightestOverlap) {
                    // A result below loosestOverlap means the width has room to spare; the overlap
                    // is raised to loosestOverlap, which leaves the fan narrower than the box.
                    return FanFit(
                        cardWidth = coverWidthFromHeight,
                        overlapPercent = requiredOverlap.coerceAtLeast(loosestOverlap),
                        cardCount = covers,
                    )
                }
            }
        }
        return FanFit(cardWidth = 0.dp, overlapPercent = defaultOverlapPercent,
            cardCount = 1)
    }

    /** Result of [fitToBox]: the cover width, the spread overlap, and how many cards to show. */
    data class FanFit(
        val cardWidth: Dp,
        val overlapPercent: Float,
        val cardCount: Int,
    )

    /** Padding on each side that lets a fan wider than its host overflow it symmetrically. */
    fun overflowPadding(intrinsicWidth: Dp, hostWidth: Dp, extra: Dp): Dp =
        ((intrinsicWidth - hostWidth) / 2f).coerceAtLeast(0.dp) + extra

    /** Narrowest overlay frame aspect among [games], or 2:3 when there are none. */
    fun narrowestFrameAspect(
        games: List<GameTile>,
        coverDisplayAspectOf: (GameTile) -> Float,
    ): Float {
        val narrowest = games.minOfOrNull { tile ->
            resolveOverlayFrameAspectForWarm(tile, coverDisplayAspectOf(tile))
        }
        // An empty list falls back to 2:3; the floor matches the one in fitToBox.
        return (narrowest ?: (2f / 3f)).coerceAtLeast(0.1f)
    }

    /** Scale, at most 1, that fits [intrinsic] into [available] on both axes. */
    fun fitScale(intrinsic: DpSize, available: DpSize): Float =
        min(
            axisScale(intrinsic.width, available.width),
            axisScale(intrinsic.height, available.height),
        )

    private fun axisScale(intrinsic: Dp, available: Dp): Float {
        // A zero or negative size leaves that axis unconstrained instead of dividing by zero.
        if (intrinsic.value <= 0f || available.value <= 0f) return 1f
        // Capped at 1, so a fan is shrunk to fit but never enlarged.
        return (available / intrinsic).coerceAtMost(1f)
    }

    fun anchorOf(alignment: FanVerticalAlignment): Alignment =
        when (alignment) {
            FanVerticalAlignment.Top -> Alignment.TopCenter
            FanVerticalAlignment.Center -> Alignment.Center
            FanVerticalAlignment.Bottom -> Alignment.BottomCenter
        }

    /** Vertical offset of a card so that the fan's drawn extent sits against the [alignment] edge. */
    fun cardVerticalOffset(
        alignment: FanVerticalAlignment,
        cardWidth: Dp,
        cardHeight: Dp,
        arcOffset: Dp,
        arcHeight: Dp = 4.dp,
        rotation: Float = 0f,
        coverScale: Float = 1f,
        alignedArcScale: Float = ALIGNED_ARC_SCALE,
    ): Dp {
        val drawnWidth = cardWidth * coverScale
        val above = reachAbove(drawnWidth, coverScale * cardHeight, rotation)
        val below = reachBelow(drawnWidth, rotation)
        val alignedArc = alignedArcScale * arcOffset
        return when (alignment) {
            // Leaves the drawn top alignedArc below the top edge, so pinned cards keep a scaled
            // share of their arc offset.
            FanVerticalAlignment.Top -> above - cardHeight + alignedArc
            // Centres the drawn extent on the box midpoint, shifted by arcOffset − arcHeight / 2.
            FanVerticalAlignment.Center -> (above - below - arcHeight - cardHeight) / 2f + arcOffset
            // Leaves the drawn bottom alignedArc above the bottom edge.
            FanVerticalAlignment.Bottom -> -(below + alignedArc)
        }
    }

    /** Card and drawn vertical extents of a card laid out in a [boxHeight]-tall box. */
    fun cardSpan(
        alignment: FanVerticalAlignment,
        boxHeight: Dp,
        cardWidth: Dp,
        cardHeight: Dp,
        arcOffset: Dp,
        arcHeight: Dp = 4.dp,
        rotation: Float = 0f,
        coverScale: Float = 1f,
        alignedArcScale: Float = ALIGNED_ARC_SCALE,
    ): FanCardSpan {
        val layoutTop = when (alignment) {
            FanVerticalAlignment.Top -> 0.dp
            FanVerticalAlignment.Center -> (boxHeight - cardHeight) / 2f
            FanVerticalAlignment.Bottom -> boxHeight - cardHeight
        }
        val cardBottom = layoutTop +
            cardVerticalOffset(
                alignment, cardWidth, cardHeight, arcOffset, arcHeight, rotation,
                coverScale, alignedArcScale,
            ) + cardHeight
        val drawnWidth = cardWidth * coverScale
        val drawnHeight = cardHeight * coverScale
        return FanCardSpan(
            cardTop = cardBottom - drawnHeight,
            cardBottom = cardBottom,
            drawnTop = cardBottom - reachAbove(drawnWidth, drawnHeight, rotation),
            drawnBottom = reachBelow(drawnWidth, rotation) + cardBottom,
        )
    }

    /** How far a card rotated by [rotation] degrees reaches above its bottom centre. */
    private fun reachAbove(drawnWidth: Dp, drawnHeight: Dp, rotation: Float): Dp {
        val tilt = tiltRadians(rotation)
        val halfWidth = drawnWidth / 2f
        // Tilting about the bottom centre lifts one bottom corner by half the width times sin, and
        // the height projects by cos.
        return halfWidth * sin(tilt) + drawnHeight * cos(tilt) + PARALLAX_ALLOWANCE
    }

    /** How far a card rotated by [rotation] degrees reaches below its bottom centre. */
    private fun reachBelow(drawnWidth: Dp, rotation: Float): Dp =
        drawnWidth / 2f * sin(tiltRadians(rotation)) + PARALLAX_ALLOWANCE

    /**
     * Only the size of the tilt matters, so cards rotated either way reach equally far.
     */
    private fun tiltRadians(rotation: Float): Float = abs(rotation) * PI.toFloat() / 180f

    /** Width of a [cardCount]-card fan: the spread between the cards plus one scaled cover. */
    fun intrinsicWidth(
        cardCount: Int,
        cardWidth: Dp,
        spreadProgress: Float = 1f,
        coverScale: Float = 1f,
        overlapPercent: Float = 0.6f,
    ): Dp {
        if (cardCount <= 0) return 0.dp
        // The step uses the unscaled width, while the last cover uses the scaled one. Five 100 dp
        // cards at 0.6 overlap give 160 + 100 = 260 dp.
        return (1f - overlapPercent) * cardWidth * spreadProgress * (cardCount - 1) +
            cardWidth * coverScale
    }

    /** Result of [cardSpan]: the card's own top and bottom and its drawn, rotated extent. */
    data class FanCardSpan(
        val cardTop: Dp,
        val cardBottom: Dp,
        val drawnTop: Dp,
        val drawnBottom: Dp,
    )
}
