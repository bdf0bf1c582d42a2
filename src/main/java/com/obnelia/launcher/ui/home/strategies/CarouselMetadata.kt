/*
 * Pure functions that decide whether the carousel metadata area is reserved and drawn, which style
 * and slot it uses, and how tall it is. carouselMetadataParts reduces the chosen fields to a
 * description flag and at most two field rows. The plan and style then pick the slot, and the
 * height functions add up padding, description, gap and rows.
 */
package com.obnelia.launcher.ui.home.strategies

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.ui.home.CarouselTitlePosition
import com.obnelia.launcher.ui.home.CarouselTitleStyle
import com.obnelia.launcher.ui.home.GameMetadataPanelDefaults
import com.obnelia.launcher.ui.home.metadata.GameMetadataField

val CAROUSEL_METADATA_INNER_GAP: Dp = GameMetadataPanelDefaults.FieldSpacing
val CAROUSEL_NAME_DETAILS_SPACING: Dp = 12.dp

/**
 * Below uses the name-details spacing, while Above and Hidden share the cover spacing.
 */
fun carouselMetadataGap(titlePosition: CarouselTitlePosition): Dp =
    when (titlePosition) {
        CarouselTitlePosition.Above,
        CarouselTitlePosition.Hidden,
        -> CAROUSEL_BLOCK_COVER_SPACING

        CarouselTitlePosition.Below -> CAROUSEL_NAME_DETAILS_SPACING
    }

/**
 * Clamps to 0..2, so five fields give two rows and a negative count gives zero.
 */
fun carouselMetadataFieldRows(fieldCount: Int): Int = fieldCount.coerceIn(0, 2)

fun carouselMetadataParts(fields: Set<GameMetadataField>): CarouselMetadataParts {
    val showsDescription = GameMetadataField.Description in fields
    // Description is left out of the row count, so Description plus three other fields gives
    // showsDescription true and fieldRows 2.
    val fieldRows = carouselMetadataFieldRows(fields.count { it != GameMetadataField.Description })
    return CarouselMetadataParts(showsDescription = showsDescription, fieldRows = fieldRows)
}

fun carouselMetadataVerticalPadding(
    style: CarouselMetadataStyle,
    stripPadding: Dp,
): Dp =
    when (style) {
        CarouselMetadataStyle.Strip -> stripPadding
        CarouselMetadataStyle.Plain -> 0.dp
    }

fun carouselMetadataPlan(
    configEnabled: Boolean,
    gameHasMetadata: Boolean,
): CarouselMetadataPlan =
    if (!configEnabled) {
        CarouselMetadataPlan(reservesRow = false, drawsRow = false)
    } else {
        // Enabled config always reserves the row, and a game without metadata leaves it reserved
        // but not drawn.
        CarouselMetadataPlan(
            reservesRow = true,
            drawsRow = gameHasMetadata,
        )
    }

fun carouselMetadataStyle(titleStyle: CarouselTitleStyle): CarouselMetadataStyle =
    when (titleStyle) {
        CarouselTitleStyle.Card -> CarouselMetadataStyle.Strip
        CarouselTitleStyle.Plain -> CarouselMetadataStyle.Plain
    }

fun carouselMetadataReserveHeight(
    plan: CarouselMetadataPlan,
    parts: CarouselMetadataParts,
    heights: CarouselMetadataHeights,
): Dp {
    // With no reservation the height is zero, even if drawsRow is true.
    if (!plan.reservesRow) return 0.dp
    val descriptionHeight = if (parts.showsDescription) heights.descriptionHeight else 0.dp
    val rowHeight =
        if (parts.showsRow) {
            // Rows are separated by innerGap: rowHeight 20, innerGap 4 and two rows give 44.
            heights.rowHeight * parts.fieldRows +
                heights.innerGap * (parts.fieldRows - 1)
        } else {
            0.dp
        }
    val gap = if (parts.showsDescription && parts.showsRow) heights.innerGap else 0.dp
    // Padding counts above and below: padding 8, description 30, gap 4 and rows 44 give 94.
    return (heights.verticalPadding * 2) + descriptionHeight + gap + rowHeight
}

fun carouselMetadataContentHeight(
    parts: CarouselMetadataParts,
    heights: CarouselMetadataHeights,
): Dp =
    carouselMetadataReserveHeight(
        CarouselMetadataPlan(reservesRow = true, drawsRow = true),
        parts,
        heights.copy(rowHeight = 0.dp),
    )

fun carouselMetadataSlot(
    plan: CarouselMetadataPlan,
    style: CarouselMetadataStyle,
): CarouselMetadataSlot =
    when {
        // The branches are checked in order, so an unreserved plan gives None even when drawsRow
        // is true.
        !plan.reservesRow -> CarouselMetadataSlot.None
        !plan.drawsRow -> CarouselMetadataSlot.ReservedSpace
        style == CarouselMetadataStyle.Plain -> CarouselMetadataSlot.PlainBlock
        else -> CarouselMetadataSlot.Strip
    }

/** Height of a description block of [lines] lines, each [lineHeight] tall. */
fun carouselDescriptionBlockHeight(lineHeight: Dp, lines: Int): Dp =
    lineHeight * lines
