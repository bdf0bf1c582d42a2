package com.obnelia.launcher.ui.home.strategies

import androidx.compose.ui.Alignment
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import coil.size.Size

import com.obnelia.launcher.ui.designsystem.style.TextReadability
import com.obnelia.launcher.ui.home.CarouselHorizontalAlignment
import com.obnelia.launcher.ui.home.CarouselNameDisplay
import com.obnelia.launcher.ui.home.CarouselTitleAnchor
import com.obnelia.launcher.ui.home.CarouselTitlePosition
import com.obnelia.launcher.ui.home.CarouselVerticalAlignment
import com.obnelia.launcher.ui.home.CoverDecodeSize

/** Gap between the name block and the cover. */
val CAROUSEL_BLOCK_COVER_SPACING = 16.dp

/** Chrome inset applied when a name block is present. */
val CAROUSEL_BLOCK_CHROME_INSET = 12.dp

/** Gap between stacked in-card title rows. */
val CAROUSEL_TITLE_CARD_ROW_SPACING = 2.dp

const val CAROUSEL_TITLE_CARD_LINES = 1
/**
 * Wrapping titles get two lines and no marquee; non-wrapping titles get one line with the marquee.
 */
const val CAROUSEL_TITLE_CARD_WRAP_LINES = 2
/**
 * Used by carouselNameBlockWidth: a 400dp row gives a 240dp block, and carouselLogoWidth then caps
 * the logo at 216dp.
 */
const val CAROUSEL_DETAILS_BLOCK_WIDTH_FRACTION = 0.60f

/** Width fraction for logo art inside its reserved height box. */
private const val CAROUSEL_LOGO_WIDTH_FRACTION = 0.90f

/** Fallback line height as a ratio of the font size. */
const val CAROUSEL_TITLE_FALLBACK_LINE_HEIGHT_RATIO = 1.25f

/**
 * Form the name block will actually paint, after resolving fallbacks:
 * a logo falls back to the title card when no logo art is available.
 */
fun carouselNameForm(nameDisplay: CarouselNameDisplay, logoAvailable: Boolean): CarouselNameForm =
    if (nameDisplay == CarouselNameDisplay.Title) {
        // Title display always paints the card, whether or not logo art exists.
        CarouselNameForm.TitleCard
    } else if (logoAvailable) {
        CarouselNameForm.Logo
    } else {
        // Logo display with no logo art falls back to the title card.
        CarouselNameForm.TitleCard
    }

/** True when the name block uses the title card, assuming logo art is available. */
fun carouselTitleUsesCard(nameDisplay: CarouselNameDisplay): Boolean =
    carouselNameForm(nameDisplay, logoAvailable = true) == CarouselNameForm.TitleCard

/** Title card line count: two when titles wrap, otherwise one. */
fun carouselTitleCardLines(wrapTitles: Boolean): Int =
    if (wrapTitles) CAROUSEL_TITLE_CARD_WRAP_LINES else CAROUSEL_TITLE_CARD_LINES

/** Presentation for the bare in-card title; the marquee runs only when titles don't wrap. */
fun carouselTitleCardPresentation(
    inCardReadability: TextReadability?,
    wrapTitles: Boolean = false,
): CarouselTitlePresentation =
    CarouselTitlePresentation(
        maxLines = carouselTitleCardLines(wrapTitles),
        overflow = TextOverflow.Ellipsis,
        readability = inCardReadability,
        marquee = !wrapTitles,
    )

/** Box alignment for the in-card title. */
fun carouselTitleCardAlignment(horizontalAlignment: CarouselHorizontalAlignment): Alignment =
    toBoxAlignment(horizontalAlignment)

/** Horizontal placement for title text inside the reserved name block. */
fun carouselTitleAlignment(horizontalAlignment: CarouselHorizontalAlignment): Alignment.Horizontal =
    when (horizontalAlignment) {
        CarouselHorizontalAlignment.Left -> Alignment.Start
        CarouselHorizontalAlignment.Center -> Alignment.CenterHorizontally
        CarouselHorizontalAlignment.Right -> Alignment.End
    }

/**
 * Start and End follow layout direction, matching carouselTitleAlignment, so right-to-left layouts
 * mirror both.
 */
fun carouselTitleTextAlign(horizontalAlignment: CarouselHorizontalAlignment): TextAlign =
    when (horizontalAlignment) {
        CarouselHorizontalAlignment.Left -> TextAlign.Start
        CarouselHorizontalAlignment.Center -> TextAlign.Center
        CarouselHorizontalAlignment.Right -> TextAlign.End
    }

/** Width cap for logo art inside the block's reserved height box. */
fun carouselLogoWidth(blockWidth: Dp): Dp =
    blockWidth.coerceAtLeast(0.dp) * CAROUSEL_LOGO_WIDTH_FRACTION

/** Start/end padding for the name row. */
fun carouselNameRowPadding(
    horizontalAlignment: CarouselHorizontalAlignment,
    sidePadding: Dp,
    edgeInset: Dp,
    symmetric: Boolean,
    chromeLine: Boolean = false,
): Pair<Dp, Dp> {
    // A chrome line ignores alignment, edge inset and the symmetric flag, and uses plain side
    // padding on both sides.
    if (chromeLine) {
        return sidePadding to sidePadding
    }
    val baseStart: Dp
    val baseEnd: Dp
    when (horizontalAlignment) {
        CarouselHorizontalAlignment.Left -> {
            // The edge inset goes only on the side the block aligns toward; Center never receives
            // it.
            baseStart = edgeInset + sidePadding
            baseEnd = sidePadding
        }
        CarouselHorizontalAlignment.Center -> {
            baseStart = sidePadding
            baseEnd = sidePadding
        }
        CarouselHorizontalAlignment.Right -> {
            baseStart = sidePadding
            baseEnd = sidePadding + edgeInset
        }
    }
    return if (!symmetric) {
        baseStart to baseEnd
    } else {
        // Symmetric padding: both sides take the larger gutter.
        val maxGutter = maxOf(baseStart, baseEnd)
        maxGutter to maxGutter
    }
}

/** Block width: 60% of the row width, never negative. */
fun carouselNameBlockWidth(rowWidth: Dp): Dp =
    rowWidth.coerceAtLeast(0.dp) * CAROUSEL_DETAILS_BLOCK_WIDTH_FRACTION

/**
 * In-card readability tint when the resolved card background reads light.
 * Returns null otherwise.
 */
fun carouselInCardReadability(contentColorLuminance: Float): TextReadability? =
    if (contentColorLuminance > 0.5f) TextReadability.Subtle else null

/** Reserved height for the title-card Box (text + vertical padding). */
fun carouselTitleCardHeight(
    lineHeight: Dp,
    verticalPadding: Dp,
    maxLines: Int = CAROUSEL_TITLE_CARD_LINES,
): Dp = lineHeight * maxLines + verticalPadding * 2

/** In-card fallback card height for logo mode: never taller than the logo reserve. */
fun carouselLogoFallbackCardHeight(titleCardHeight: Dp, logoReserveHeight: Dp): Dp =
    titleCardHeight.coerceAtMost(logoReserveHeight)

/** Fallback card is centered in the logo slot. */
fun carouselLogoFallbackCardAlignment(): Alignment = Alignment.Center

/**
 * Flex spacers for [CarouselTitleAnchor.ScreenEdge]: push the details block
 * toward the sticky header or footer instead of hugging the cover.
 */
fun carouselTitleAnchorSpacers(
    titlePosition: CarouselTitlePosition,
    anchor: CarouselTitleAnchor,
    verticalAlignment: CarouselVerticalAlignment,
): CarouselTitleAnchorSpacers = when {
    // Any anchor other than ScreenEdge, or a hidden title, gets no flex spacers, so only a visible
    // ScreenEdge block is biased.
    anchor != CarouselTitleAnchor.ScreenEdge || titlePosition == CarouselTitlePosition.Hidden ->
        CarouselTitleAnchorSpacers(beforePager = false, afterPager = false)
    else -> when (verticalAlignment) {
        // Only the spacer after the pager is used here; Bottom mirrors this with the one before,
        // and Center uses both so the free space splits evenly.
        CarouselVerticalAlignment.Top -> CarouselTitleAnchorSpacers(beforePager = false, afterPager = true)
        CarouselVerticalAlignment.Center -> CarouselTitleAnchorSpacers(beforePager = true, afterPager = true)
        CarouselVerticalAlignment.Bottom -> CarouselTitleAnchorSpacers(beforePager = true, afterPager = false)
    }
}

/**
 * Gap after the name block: none when the title is hidden, the tighter
 * name/details spacing when details sit above with it, otherwise the
 * cover spacing.
 */
fun carouselNameGap(
    titlePosition: CarouselTitlePosition,
    detailsVisible: Boolean = false,
): Dp = when (titlePosition) {
    CarouselTitlePosition.Hidden -> 0.dp
    // The tighter name/details gap applies only when details sit above with the name; Below
    // ignores detailsVisible.
    CarouselTitlePosition.Above ->
        if (detailsVisible) CAROUSEL_NAME_DETAILS_SPACING else CAROUSEL_BLOCK_COVER_SPACING
    CarouselTitlePosition.Below -> CAROUSEL_BLOCK_COVER_SPACING
}

/** Decode size for prefetching logo art; null when no logo is shown. */
fun carouselLogoPrefetchDecodeSize(
    nameDisplay: CarouselNameDisplay,
    titlePosition: CarouselTitlePosition,
): Size? =
    if (nameDisplay == CarouselNameDisplay.Logo && titlePosition != CarouselTitlePosition.Hidden) {
        // Prefetching depends only on the Logo setting and a visible title, not on whether logo
        // art exists.
        CoverDecodeSize.Large
    } else {
        null
    }

/** Inset for the cover chrome row so it clears a showing name block. */
fun carouselBlockChromeInset(blockPresent: Boolean): Dp =
    if (blockPresent) CAROUSEL_BLOCK_CHROME_INSET else 0.dp

/** The box alignment of a title placed [horizontalAlignment] along the bottom of its card. */
private fun toBoxAlignment(horizontalAlignment: CarouselHorizontalAlignment): Alignment =
    when (horizontalAlignment) {
        CarouselHorizontalAlignment.Left -> Alignment.BottomStart
        CarouselHorizontalAlignment.Center -> Alignment.BottomCenter
        CarouselHorizontalAlignment.Right -> Alignment.BottomEnd
    }
