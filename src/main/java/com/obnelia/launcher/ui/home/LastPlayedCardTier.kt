package com.obnelia.launcher.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R

/**
 * The richness tier of a card state. Each tier names which hero parts render.
 *
 * - [Full]: the title (up to 3 lines) and the timestamp row.
 * - [Compact]: the title (up to 2 lines), no timestamp row.
 * - [CoverAndPlay]: no title and no timestamp row.
 */
enum class LastPlayedCardTier {
    Full,
    Compact,
    /**
     * CoverAndPlay still reports a titleMaxLines of 2 while showsTitle is false, so titleMaxLines
     * alone does not say whether a title renders.
     */
    CoverAndPlay;

    /** True when the hero shows the timestamp row — Full only. */
    val showsTimestamp: Boolean get() = this == Full

    /** True when the hero shows the game-name title — false only in CoverAndPlay. */
    val showsTitle: Boolean get() = this != CoverAndPlay

    /** The title's maxLines cap — 3 for Full, 2 for Compact and CoverAndPlay. */
    val titleMaxLines: Int get() = if (this == Full) TITLE_MAX_LINES else TITLE_MAX_LINES_TIGHT

    /**
     * Each property singles out only Full or CoverAndPlay, so any added tier defaults to a title,
     * 2 lines and no timestamp.
     */
    companion object {
        /** The title wrap cap in the Full tier. */
        const val TITLE_MAX_LINES = 3

        /** The title wrap cap in the tighter tiers. */
        const val TITLE_MAX_LINES_TIGHT = 2
    }
}

fun lastPlayedInfoColumnWidth(
    width: Dp,
    parts: LastPlayedCardParts,
    thresholds: LastPlayedCardThresholds,
    arrangement: LastPlayedCardArrangement = LastPlayedCardArrangement.Row,
): Dp =
    when (arrangement) {
        LastPlayedCardArrangement.Row ->
            width -
                parts.paddingHorizontal * 2 -
                parts.coverWidth -
                thresholds.contentSpacing * 2 -
                thresholds.playChipWidth
        LastPlayedCardArrangement.Column -> width - parts.paddingHorizontal * 2 - parts.coverWidth - thresholds.contentSpacing
        // Portrait has no info column beside the cover.
        LastPlayedCardArrangement.Portrait -> 0.dp
    }

/**
 * This is the row formula solved for the width at which the info column equals the timestamp
 * column.
 */
fun lastPlayedTimestampMinWidth(
    parts: LastPlayedCardParts,
    thresholds: LastPlayedCardThresholds,
): Dp =
    thresholds.timestampColumnWidth +
        parts.paddingHorizontal * 2 +
        parts.coverWidth +
        thresholds.contentSpacing * 2 +
        thresholds.playChipWidth

fun lastPlayedCardTier(
    width: Dp,
    parts: LastPlayedCardParts,
    thresholds: LastPlayedCardThresholds,
    metrics: LastPlayedTextMetrics,
): LastPlayedCardTier = lastPlayedCardLayout(width, parts.height, parts, thresholds, metrics).tier

/**
 * Prefers the column arrangement, then the row, while either leaves room for the title. Otherwise the portrait
 * arrangement is used, unless its cover falls below the portrait minimum without a compact Play button; then the card
 * becomes a cover-and-Play row.
 */
fun lastPlayedCardLayout(
    width: Dp,
    height: Dp,
    classic: LastPlayedCardParts,
    thresholds: LastPlayedCardThresholds,
    metrics: LastPlayedTextMetrics,
): LastPlayedCardLayout {
    columnLayout(width, height, classic, thresholds, metrics)?.let { return it }
    rowLayout(width, height, classic, thresholds, metrics)?.let { return it }
    val portraitParts = lastPlayedPortraitParts(width, height, classic, thresholds, metrics)
    // The order is fixed: the column arrangement is tried first, then the row. Portrait is reached
    // only when neither leaves room for the title.
    val compactChip = portraitParts.compactPlayButton && height > width && portraitParts.coverHeight > 0.dp
    if (portraitParts.coverHeight < thresholds.portraitMinCoverHeight && !compactChip) {
        // The fallback reuses the row parts for a cover and the Play chip only, so the card keeps
        // some layout even when the portrait cover would be too small.
        return LastPlayedCardLayout(
            LastPlayedCardArrangement.Row,
            LastPlayedCardTier.CoverAndPlay,
            lastPlayedCardParts(width, height, classic, thresholds, LastPlayedCardArrangement.Row),
        )
    }
    return LastPlayedCardLayout(LastPlayedCardArrangement.Portrait, LastPlayedCardTier.CoverAndPlay, portraitParts)
}

private fun columnLayout(
    width: Dp,
    height: Dp,
    classic: LastPlayedCardParts,
    thresholds: LastPlayedCardThresholds,
    metrics: LastPlayedTextMetrics,
): LastPlayedCardLayout? {
    val parts = lastPlayedCardParts(width, height, classic, thresholds, LastPlayedCardArrangement.Column)
    // The column stacks title, timestamp and Play chip beside the cover, so the cover must be at
    // least as tall as all of them together.
    if (parts.coverHeight < metrics.titleLine + metrics.spacing + metrics.timestampRow + metrics.chipGap + thresholds.playChipHeight) {
        return null
    }
    val infoWidth = lastPlayedInfoColumnWidth(width, parts, thresholds, LastPlayedCardArrangement.Column)
    // The chip sits in the info column below the text, so that column must hold the chip's width
    // as well as the title's.
    if (infoWidth < thresholds.titleColumnWidth || infoWidth < thresholds.playChipWidth) return null
    val tier = if (infoWidth >= thresholds.timestampColumnWidth) LastPlayedCardTier.Full else LastPlayedCardTier.Compact
    return LastPlayedCardLayout(LastPlayedCardArrangement.Column, tier, parts)
}

private fun rowLayout(
    width: Dp,
    height: Dp,
    classic: LastPlayedCardParts,
    thresholds: LastPlayedCardThresholds,
    metrics: LastPlayedTextMetrics,
): LastPlayedCardLayout? {
    val parts = lastPlayedCardParts(width, height, classic, thresholds, LastPlayedCardArrangement.Row)
    val infoWidth = lastPlayedInfoColumnWidth(width, parts, thresholds, LastPlayedCardArrangement.Row)
    if (infoWidth < thresholds.titleColumnWidth) return null
    val tier =
        if (infoWidth >= thresholds.timestampColumnWidth && parts.coverHeight >= metrics.titleLine + metrics.spacing + metrics.timestampRow) {
            LastPlayedCardTier.Full
        } else {
            LastPlayedCardTier.Compact
        }
    return LastPlayedCardLayout(LastPlayedCardArrangement.Row, tier, parts)
}

@Composable
fun rememberLastPlayedCardThresholds(): LastPlayedCardThresholds =
    LastPlayedCardThresholds(
        timestampColumnWidth = dimensionResource(R.dimen.slide_layout_element_last_played_timestamp_min_column_width),
        titleColumnWidth = dimensionResource(R.dimen.slide_layout_element_last_played_title_min_width),
        contentSpacing = dimensionResource(R.dimen.platform_browser_last_played_spacing),
        playChipWidth = dimensionResource(R.dimen.slide_layout_element_last_played_play_chip_width),
        playChipHeight = dimensionResource(R.dimen.slide_layout_element_last_played_play_chip_height),
        portraitMinCoverHeight = dimensionResource(R.dimen.slide_layout_element_last_played_portrait_min_cover_height),
    )

/**
 * Scales the classic parts to the given height: the padding shrinks with it, no lower than the minimum padding, and the
 * cover fills the rest at the classic aspect.
 */
fun lastPlayedCardParts(
    height: Dp,
    classic: LastPlayedCardParts,
): LastPlayedCardParts {
    // Non-positive heights return the classic parts unchanged, which also keeps the division below
    // from dividing by zero.
    if (height <= 0.dp || classic.height <= 0.dp) return classic
    val scale = height / classic.height
    // With a classic height of 100dp, 12dp padding and a 50dp slot, the scale is 0.5 and the
    // padding is 6dp, unless minPadding is larger. The padding never grows past the classic value.
    val padding =
        (classic.paddingVertical * scale).coerceIn(LastPlayedCardParts.minPadding, classic.paddingVertical)
    val contentHeight = (height - padding * 2).coerceAtLeast(0.dp)
    val coverAspect = coverAspect(classic)
    return LastPlayedCardParts(padding, contentHeight * coverAspect, contentHeight)
}

/**
 * Sized to the slot's height, then capped by its width so the text column beside the cover keeps room: for the
 * timestamp if it can, otherwise for the title alone. Portrait parts are only sized to the height.
 */
fun lastPlayedCardParts(
    width: Dp,
    height: Dp,
    classic: LastPlayedCardParts,
    thresholds: LastPlayedCardThresholds,
    arrangement: LastPlayedCardArrangement,
): LastPlayedCardParts {
    val base = lastPlayedCardParts(height, classic)
    if (arrangement == LastPlayedCardArrangement.Portrait) return base
    // Room for the timestamp is tried first. If the resulting info column is still narrower than
    // the timestamp, only the title's width is reserved.
    val forFullText =
        cappedTo(base, width, classic, thresholds, arrangement, thresholds.timestampColumnWidth)
    if (lastPlayedInfoColumnWidth(width, forFullText, thresholds, arrangement) >= thresholds.timestampColumnWidth) {
        return forFullText
    }
    return cappedTo(base, width, classic, thresholds, arrangement, thresholds.titleColumnWidth)
}

/**
 * Fits the cover and what sits beside it into the width in stages: the margins give first, down to the comfort
 * padding, then the cover shrinks, no smaller than the portrait minimum, and last the margins give down to the minimum
 * padding.
 */
private fun cappedTo(
    base: LastPlayedCardParts,
    width: Dp,
    classic: LastPlayedCardParts,
    thresholds: LastPlayedCardThresholds,
    arrangement: LastPlayedCardArrangement,
    column: Dp,
): LastPlayedCardParts {
    val beside = besideTheCover(thresholds, arrangement, column)
    val margined = marginsTo(base, width, beside, LastPlayedCardParts.comfortPadding)
    if (fits(margined, width, beside)) return margined
    val thumbnail = thumbnailTo(margined, width, beside, classic, thresholds)
    if (fits(thumbnail, width, beside)) return thumbnail
    return marginsTo(thumbnail, width, beside, LastPlayedCardParts.minPadding)
}

private fun marginsTo(
    base: LastPlayedCardParts,
    width: Dp,
    beside: Dp,
    floor: Dp,
): LastPlayedCardParts {
    // The padding is half the width left after the cover and its neighbours, and it never grows.
    // With a 300dp width, 150dp beside and a 100dp cover, the result is at most 25dp. The floor
    // bounds that half-width, but a base already below the floor stays as it is.
    val padding =
        base.paddingHorizontal.coerceAtMost(
            maxOf((width - beside - base.coverWidth) / 2f, floor),
        )
    return base.copy(paddingHorizontal = padding, paddingVertical = padding)
}

private fun thumbnailTo(
    base: LastPlayedCardParts,
    width: Dp,
    beside: Dp,
    classic: LastPlayedCardParts,
    thresholds: LastPlayedCardThresholds,
): LastPlayedCardParts {
    val aspect = coverAspect(classic)
    val minCoverWidth = thresholds.portraitMinCoverHeight * aspect
    val coverWidth =
        (width - base.paddingHorizontal * 2 - beside).coerceIn(minOf(minCoverWidth, base.coverWidth), base.coverWidth)
    return base.copy(
        coverWidth = coverWidth,
        coverHeight = if (aspect > 0f) coverWidth / aspect else base.coverHeight,
    )
}

private fun fits(
    base: LastPlayedCardParts,
    width: Dp,
    beside: Dp,
) = base.coverWidth <= width - base.paddingHorizontal * 2 - beside

private fun besideTheCover(
    thresholds: LastPlayedCardThresholds,
    arrangement: LastPlayedCardArrangement,
    column: Dp,
): Dp =
    when (arrangement) {
        // In a row the chip sits beside the info column, with spacing on both sides of the column.
        // Otherwise the chip is stacked under the text, so only the wider of the two counts, plus
        // one spacing.
        LastPlayedCardArrangement.Row ->
            column + thresholds.contentSpacing * 2 + thresholds.playChipWidth
        else -> thresholds.contentSpacing + maxOf(column, thresholds.playChipWidth)
    }

/**
 * A cover with no height is treated as square, which avoids dividing by zero.
 */
private fun coverAspect(parts: LastPlayedCardParts): Float =
    if (parts.coverHeight > 0.dp) parts.coverWidth / parts.coverHeight else 1f

/**
 * Stacks the cover above the Play chip. A width too narrow for the chip beside the minimum padding switches to the
 * compact Play button, and the padding gives way so the chip keeps its width.
 */
fun lastPlayedPortraitParts(
    width: Dp,
    height: Dp,
    classic: LastPlayedCardParts,
    thresholds: LastPlayedCardThresholds,
    metrics: LastPlayedTextMetrics,
): LastPlayedCardParts {
    val scaledPadding = lastPlayedCardParts(height, classic).paddingVertical
    // This is true when the full chip cannot fit between two minimum paddings.
    val generous =
        width - LastPlayedCardParts.minPadding * 2 < thresholds.playChipWidth
    val chipWidth =
        if (generous) LastPlayedCardParts.compactPlayButtonSize else thresholds.playChipWidth
    val chipHeight = if (generous) LastPlayedCardParts.compactPlayButtonSize else thresholds.playChipHeight
    val sideMargin = (width - chipWidth) / 2f
    // The padding is first capped to centre the chip, but not below the comfort padding. If the
    // chip still does not fit, it drops further, to the minimum padding.
    val padding =
        scaledPadding.coerceAtMost(maxOf(sideMargin, LastPlayedCardParts.comfortPadding))
    val fit =
        if (width - padding * 2 < chipWidth) {
            padding.coerceAtMost(maxOf(sideMargin, LastPlayedCardParts.minPadding))
        } else {
            padding
        }
    val coverAspect = coverAspect(classic)
    val availableWidth = (width - fit * 2).coerceAtLeast(0.dp)
    val availableHeight =
        (height - fit * 2 - metrics.chipGap - chipHeight).coerceAtLeast(0.dp)
    val coverHeight = availableHeight
    val coverWidth = coverHeight * coverAspect
    // The cover is first sized to the free height. If that would be too wide, it is sized to the
    // free width and keeps its aspect.
    return if (coverWidth <= availableWidth) {
        LastPlayedCardParts(fit, coverWidth, coverHeight, fit, generous)
    } else {
        // Too wide for the slot: sized to the width instead.
        LastPlayedCardParts(
            fit,
            availableWidth,
            if (coverAspect > 0f) availableWidth / coverAspect else coverHeight,
            fit,
            generous,
        )
    }
}

@Composable
fun rememberLastPlayedCardParts(): LastPlayedCardParts =
    LastPlayedCardParts(
        // The classic card keeps the nominal (comfort) padding above and below the cover.
        paddingVertical = LastPlayedCardParts.comfortPadding,
        paddingHorizontal = dimensionResource(R.dimen.platform_browser_last_played_card_padding),
        coverWidth = dimensionResource(R.dimen.platform_browser_last_played_cover_width),
        coverHeight = dimensionResource(R.dimen.platform_browser_last_played_cover_height),
    )

fun lastPlayedTitleLines(
    contentHeight: Dp,
    tier: LastPlayedCardTier,
    metrics: LastPlayedTextMetrics,
): Int =
    titleLines(
        contentHeight,
        tier,
        if (tier.showsTimestamp) metrics.timestampRow + metrics.spacing else 0.dp,
        metrics,
    )

/** The title gets the lines left in the content height after what sits below it, within the tier's maximum. */
fun lastPlayedTitleLines(
    contentHeight: Dp,
    layout: LastPlayedCardLayout,
    thresholds: LastPlayedCardThresholds,
    metrics: LastPlayedTextMetrics,
): Int =
    when (layout.arrangement) {
        LastPlayedCardArrangement.Row, LastPlayedCardArrangement.Portrait ->
            lastPlayedTitleLines(contentHeight, layout.tier, metrics)
        // The column places the Play chip under the text, so the chip gap and chip height are
        // reserved below the title too.
        LastPlayedCardArrangement.Column ->
            titleLines(
                contentHeight,
                layout.tier,
                metrics.chipGap + thresholds.playChipHeight +
                    if (layout.tier.showsTimestamp) metrics.timestampRow + metrics.spacing else 0.dp,
                metrics,
            )
    }

private fun titleLines(
    contentHeight: Dp,
    tier: LastPlayedCardTier,
    reservedBelow: Dp,
    metrics: LastPlayedTextMetrics,
): Int {
    // A non-positive line height gives the tier's maximum, which avoids dividing by zero.
    if (metrics.titleLine <= 0.dp) return tier.titleMaxLines
    // At least one line is always kept, even when the reserved space exceeds the content height.
    return ((contentHeight - reservedBelow) / metrics.titleLine).toInt().coerceIn(1, tier.titleMaxLines)
}

@Composable
fun rememberLastPlayedTextMetrics(): LastPlayedTextMetrics =
    LastPlayedTextMetrics(
        titleLine = dimensionResource(R.dimen.platform_browser_last_played_title_line_height),
        timestampRow = dimensionResource(R.dimen.platform_browser_last_played_timestamp_row_height),
        spacing = dimensionResource(R.dimen.platform_browser_last_played_info_spacing),
        chipGap = dimensionResource(R.dimen.platform_browser_info_row_spacing),
    )
