package com.obnelia.launcher.ui.home.strategies

import androidx.compose.ui.unit.times
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.ui.home.CarouselHorizontalAlignment
import com.obnelia.launcher.ui.home.CarouselLayoutConfig
import com.obnelia.launcher.ui.home.CarouselNameDisplay
import com.obnelia.launcher.ui.home.CarouselTitlePosition
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.effectiveTileAspect
import kotlin.math.abs
import kotlin.math.roundToInt

internal const val CAROUSEL_REFERENCE_CARD_ASPECT = 2f / 3f // Fallback portrait card width/height.

private const val CAROUSEL_BALANCED_LOGO_HEIGHT_FRACTION = 0.22f // Logo height cap for balanced layouts, as a fraction of the available height.

internal const val CAROUSEL_LOGO_MAX_HEIGHT_FRACTION = 0.4f // Logo height cap as a fraction of the available height.

internal val CAROUSEL_PAGER_TOP_PADDING = 8.dp // Top reserve above the pager.

internal fun carouselCoverBudget(availableHeight: Dp, reserve: Dp): Dp = // Cover height left after the reserve, never negative.
    (availableHeight - reserve).coerceAtLeast(0.dp)

internal fun carouselEffectiveBasePageSpacing(basePageSpacing: Float, focusScale: Float): Float { // Blends from the unscaled pitch toward the authored spacing as the focus scale grows.
    // A focus scale of 1 keeps the 12dp pitch, and 2 or more uses the authored spacing. For
    // example, scale 1.5 with 24 gives 12 + 12 * 0.5 = 18.
    val growth = ((focusScale - 1f) / (2f - 1f)).coerceIn(0f, 1f)
    return CAROUSEL_UNSCALED_PAGE_SPACING_DP + (basePageSpacing - CAROUSEL_UNSCALED_PAGE_SPACING_DP) * growth
}

// Scale the slot pitch (center-to-center distance the pager snaps to) with the card width.
internal const val CAROUSEL_UNSCALED_PAGE_SPACING_DP = 12f // Base pitch at 100% focus scale.

internal const val CAROUSEL_SPACING_REFERENCE_CARD_WIDTH_DP = 200f // The card width the base spacing is authored for.

internal const val CAROUSEL_SPACING_SCALE_MIN = 0.4f // Lower bound of the spacing scale.

internal const val CAROUSEL_SPACING_SCALE_MAX = 1.5f // Upper bound of the spacing scale.
internal val CAROUSEL_BASE_CARD_CORNER_RADIUS = 18.dp // Maximum corner radius authored for full-size carousel artwork.
internal val CAROUSEL_MIN_CARD_CORNER_RADIUS = 6.dp // Smallest corner radius for shrunken artwork.

internal fun carouselBaseCardCornerRadius(): Dp = CAROUSEL_BASE_CARD_CORNER_RADIUS

internal fun carouselMinCardCornerRadius(): Dp = CAROUSEL_MIN_CARD_CORNER_RADIUS

internal fun carouselPagerChromeReserve(): Dp = CAROUSEL_PAGER_TOP_PADDING

/**
 * Focus scale is clamped to 1..2, so inactive cards stay between full size and half size. For
 * example, 1.6 gives 0.625.
 */
internal fun carouselInactiveScale(focusScale: Float): Float = 1f / focusScale.coerceIn(1f, 2f)

/**
 * The radius follows the size fraction, then stays within 6..18dp. For example, 0.5 gives 9dp,
 * while 0.2 gives 3.6, which rounds to 4 and is raised to 6.
 */
internal fun carouselCardCornerRadius(sizeFraction: Float): Dp = (CAROUSEL_BASE_CARD_CORNER_RADIUS.value * sizeFraction.coerceIn(0f, 1f)).roundToInt().dp.coerceIn(CAROUSEL_MIN_CARD_CORNER_RADIUS, CAROUSEL_BASE_CARD_CORNER_RADIUS)

/**
 * For example, a 200dp card at focus scale 2 shrinks by 50dp per side. With 12dp spacing and
 * multiplier 1, the gap is 12 + 50 + 50 * 0.5 = 87dp.
 */
internal fun carouselNeighbourGap(itemSize: Dp, pageSpacing: Dp, focusScale: Float, translationMultiplier: Float): Dp { // Visual gap to a neighbour once the inactive scale shrinks it.
    val diameterReduction = (1f - carouselInactiveScale(focusScale)) * itemSize
    val radiusReduction = diameterReduction / 2f
    return pageSpacing + radiusReduction + radiusReduction * translationMultiplier * (1f - carouselInactiveScale(focusScale))
}

internal fun calculateCarouselPagerLayout( // Applies the trailing snap slack only to the far-end scroll bound.
    horizontalAlignment: CarouselHorizontalAlignment,
    screenWidth: Dp,
    itemSize: Dp,
    sidePadding: Dp,
    edgeInset: Dp,
    basePageSpacing: Dp,
    gameCount: Int
): CarouselPagerLayout {
    val centeredSidePadding = ((screenWidth - itemSize) / 2f).coerceAtLeast(0.dp)
    // Spacing scales with card width, held within 0.4..1.5. For example, a 100dp card halves the
    // spacing.
    val cardScale = (itemSize.value / CAROUSEL_SPACING_REFERENCE_CARD_WIDTH_DP).coerceIn(
        CAROUSEL_SPACING_SCALE_MIN,
        CAROUSEL_SPACING_SCALE_MAX,
    )
    val pageSpacing = basePageSpacing * cardScale
    // With more than one game, overlapping cards add exactly one pitch of overlap to the end
    // padding, whatever the count.
    val negativeSlack = if (pageSpacing < 0.dp && gameCount > 1) {
        ((gameCount - 1).coerceAtMost(1).toFloat() * abs(pageSpacing.value)).dp
    } else {
        0.dp
    }
    // Only edge-aligned carousels with overlap get this allowance, which is the card width minus
    // the overlap. For example, 200dp with -40dp spacing gives 160dp.
    val trailingAllowance = pageSpacing.takeIf { horizontalAlignment != CarouselHorizontalAlignment.Center && it < 0.dp }
        ?.let { (itemSize + it).coerceAtLeast(0.dp) }
        ?: 0.dp

    val edgePaddings = when (horizontalAlignment) {
        CarouselHorizontalAlignment.Left -> {
            val startPaddingValue = sidePadding + edgeInset
            val minimumEndPadding = carouselMinimumEndPadding(screenWidth, itemSize, startPaddingValue)
            // The end padding never drops below what lets the last card reach the start position.
            startPaddingValue to
                (sidePadding + negativeSlack + startPaddingValue)
                    .coerceAtLeast(minimumEndPadding + trailingAllowance)
        }
        CarouselHorizontalAlignment.Center -> {
            val minimumEndPadding = carouselMinimumEndPadding(screenWidth, itemSize, centeredSidePadding)
            centeredSidePadding to (centeredSidePadding + negativeSlack).coerceAtLeast(minimumEndPadding)
        }
        CarouselHorizontalAlignment.Right -> {
            val startPaddingValue = (screenWidth - itemSize - sidePadding - edgeInset).coerceAtLeast(0.dp)
            val minimumEndPadding = carouselMinimumEndPadding(screenWidth, itemSize, startPaddingValue)
            startPaddingValue to
                (sidePadding + negativeSlack + edgeInset + startPaddingValue)
                    .coerceAtLeast(minimumEndPadding + trailingAllowance)
        }
    }
    val startPadding = edgePaddings.first
    val endPadding = edgePaddings.second
    return CarouselPagerLayout(
        pageSpacing,
        startPadding,
        endPadding,
    )
}

internal fun carouselMinimumEndPadding(screenWidth: Dp, itemSize: Dp, startPadding: Dp): Dp = (screenWidth - itemSize - startPadding).coerceAtLeast(0.dp) // End padding that lets the final card scroll to the start position.

internal fun calculateCarouselLoadMoreDecision( // Keeps window-end fetches single-flight.
    hasLoadMore: Boolean,
    activeIndex: Int,
    gamesSize: Int,
    totalGameCount: Int,
    loadRequested: Boolean,
): CarouselLoadMoreDecision {
    // Near end means within the last 20 loaded items, and an empty list never counts.
    val nearEnd = hasLoadMore && gamesSize > 0 && activeIndex >= gamesSize - 20
    // A total of zero or less is treated as unknown, so more pages are assumed.
    val hasMorePages = !(totalGameCount > 0 && gamesSize >= totalGameCount)
    return when {
        // The first flag starts a load. While one is already requested only the second flag stays
        // set, so reaching the window end fetches once.
        nearEnd && hasMorePages && !loadRequested -> CarouselLoadMoreDecision(true, true)
        nearEnd && hasMorePages -> CarouselLoadMoreDecision(false, true)
        else -> CarouselLoadMoreDecision(false, false)
    }
}

internal fun calculateCarouselNameLayout(
    availableHeight: Dp,
    heightRatio: Float,
    nameDisplay: CarouselNameDisplay,
    titlePosition: CarouselTitlePosition,
    nameRowWidth: Dp = 0.dp,
    titleCardHeight: Dp = 0.dp,
    outsideMetadataRowHeight: Dp = 0.dp,
    balancedLogo: Boolean = false,
): CarouselNameLayout {
    val titleIsVisible = titlePosition != CarouselTitlePosition.Hidden
    val useLogo = nameDisplay == CarouselNameDisplay.Logo && titleIsVisible
    val visibleTitleHeight = if (titleIsVisible) titleCardHeight.coerceAtLeast(0.dp) else 0.dp
    val logoNameHeight = visibleTitleHeight
    // Leftover cover height can make a visible title logo larger, without exceeding the cap.
    val coverBudget = carouselCoverBudget(
        availableHeight = availableHeight,
        reserve = carouselCoverReserve(
            titlePosition = titlePosition,
            titleCardHeight = titleCardHeight,
            outsideMetadataRowHeight = outsideMetadataRowHeight,
        ),
    )
    // For example, a 400dp budget with ratio 0.8 gives a 320dp cover and leaves 80dp for the logo.
    // Ratios outside 0.5..1 are clamped.
    val assignedCoverBudget = coverBudget
    // The selected card may occupy the complete budget, but it cannot consume the reserved
    // name or metadata chrome on shorter layouts.
    val coverHeight = assignedCoverBudget * heightRatio.coerceIn(0.5f, 1f)
    return CarouselNameLayout(
        visibleTitleHeight,
        if (useLogo) {
            // Only a visible logo title gets a box; text names and hidden titles get 0.
            carouselLogoBoxHeight(logoNameHeight, assignedCoverBudget - coverHeight, availableHeight, balancedLogo)
        } else {
            0.dp
        },
        carouselNameBlockWidth(nameRowWidth),
        coverHeight,
        assignedCoverBudget,
    )
}

internal fun carouselNameBlockPlan(
    config: CarouselLayoutConfig,
    information: CarouselInformationLayout,
    availableHeight: Dp,
    rowWidth: Dp,
    titleCardReserveHeight: Dp,
    metadataReserveHeight: Dp,
): CarouselNameBlockPlan {
    val titleVisible = config.titlePosition != CarouselTitlePosition.Hidden
    val merged = carouselNameRowMergesAchievements(
        information.placement,
        metadataReserveHeight,
        titleVisible,
    )
    // When achievements share the name row, the row must be tall enough for the progress height.
    val titleHeight = if (merged) {
        maxOf(titleCardReserveHeight, information.progressHeight)
    } else {
        titleCardReserveHeight
    }
    return CarouselNameBlockPlan(
        merged,
        calculateCarouselNameLayout(
            availableHeight = availableHeight,
            heightRatio = config.heightRatio,
            nameDisplay = config.nameDisplay,
            titlePosition = config.titlePosition,
            nameRowWidth = rowWidth,
            titleCardHeight = titleHeight,
            // Row-mounted achievements are part of the name block.
            outsideMetadataRowHeight = if (merged) 0.dp else information.height,
            balancedLogo = config.balancedLogo,
        ),
    )
}

internal fun carouselLogoBoxHeight(nameMinHeight: Dp, leftoverHeight: Dp, availableHeight: Dp, balanced: Boolean = false): Dp {
    // The cap never drops below the name's minimum height, so the range passed to coerceIn is
    // never inverted.
    val maxHeight = (availableHeight * if (balanced) CAROUSEL_BALANCED_LOGO_HEIGHT_FRACTION else CAROUSEL_LOGO_MAX_HEIGHT_FRACTION).coerceAtLeast(nameMinHeight)
    // For example, with 500dp available and no balancing the cap is 200dp, and a 40dp minimum plus
    // 80dp leftover gives 120dp.
    return (leftoverHeight.coerceAtLeast(0.dp) + nameMinHeight).coerceIn(nameMinHeight, maxHeight)
}

internal fun carouselCoverReserve(titlePosition: CarouselTitlePosition, titleCardHeight: Dp = 0.dp, outsideMetadataRowHeight: Dp = 0.dp): Dp {
    val titleIsVisible = titlePosition != CarouselTitlePosition.Hidden
    val visibleTitleHeight = if (titleIsVisible && titleCardHeight > 0.dp) {
        titleCardHeight + carouselNameGap(titlePosition, outsideMetadataRowHeight > 0.dp)
    } else {
        0.dp
    }
    val visibleMetadataHeight = if (outsideMetadataRowHeight > 0.dp) {
        outsideMetadataRowHeight + carouselMetadataGap(titlePosition)
    } else {
        0.dp
    }
    // The chrome inset depends on whether anything sits below the card, while the top padding is
    // always reserved.
    val hasBelowCardChrome = visibleTitleHeight > 0.dp || outsideMetadataRowHeight > 0.dp
    return CAROUSEL_PAGER_TOP_PADDING + visibleTitleHeight + visibleMetadataHeight + carouselBlockChromeInset(hasBelowCardChrome)
}

internal fun resolveCarouselSlotAspect(games: List<GameTile>): Float { // Falls back to 2:3 when the tiles' artwork ratios differ.
    // An empty list yields the 2:3 reference aspect.
    val firstAspect = games.firstOrNull()?.effectiveTileAspect() ?: CAROUSEL_REFERENCE_CARD_ASPECT
    val sameAspect = games.all { tile ->
        val delta = tile.effectiveTileAspect() - firstAspect
        // Aspects strictly within 0.01 of the first tile's count as the same.
        delta > -0.01f && delta < 0.01f
    }
    return if (sameAspect) firstAspect else CAROUSEL_REFERENCE_CARD_ASPECT
}

internal fun CarouselLayoutConfig.usesReversedOrder(): Boolean = // True when right-aligned and configured to reverse the order.
    horizontalAlignment == CarouselHorizontalAlignment.Right && reverseOrderWhenRightAligned
