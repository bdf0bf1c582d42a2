@file:JvmName("CarouselInformationLayoutKt")

package com.obnelia.launcher.ui.home.strategies

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.ui.designsystem.adaptive.ContainerWidthDefaults
import com.obnelia.launcher.ui.home.CarouselHorizontalAlignment

/** Narrow single-column rows dedicate a larger share of the row width to the text block. */
private const val INFORMATION_WIDTH_FRACTION = 0.94f
/**
 * Share of the narrow text block given to the stacked achievement preview.
 */
private const val STANDALONE_NARROW_WIDTH_FRACTION = 0.90f

/** Gap between stacked carousel information rows (metadata and achievements). */
val CAROUSEL_INFORMATION_GAP = 12.dp

/**
 * Smallest cover height, scaled by the font scale, the carousel keeps before it hides the
 * achievement preview.
 */
private val MIN_COVER_ROOM = 112.dp

/** True when a game name sits directly beside its achievement score. */
fun carouselNameRowMergesAchievements(
    placement: CarouselProgressPlacement,
    metadataHeight: Dp,
    nameVisible: Boolean,
): Boolean =
    placement == CarouselProgressPlacement.Beside && metadataHeight <= 0.dp && nameVisible

/**
 * Chooses the largest achievement placement that still leaves the cover [MIN_COVER_ROOM] (scaled
 * by [fontScale]).
 *
 * [enabled] is false when no achievement card can be shown; the preview is then always Hidden.
 * Wide rows use Beside unless centered metadata has no description; Beside reserves the taller of
 * the metadata and progress columns. Otherwise the preview is stacked under the metadata
 * (Compact), with [CAROUSEL_INFORMATION_GAP] between them when there is a description.
 * [achievementsColumnFraction] is the achievements column's share of [rowWidth] on wide rows.
 */
fun carouselInformationLayout(
    rowWidth: Dp,
    availableHeight: Dp,
    metadataHeight: Dp,
    nameHeight: Dp,
    enabled: Boolean,
    fontScale: Float,
    progressHeight: Dp,
    achievementsColumnFraction: Float,
    horizontalAlignment: CarouselHorizontalAlignment = CarouselHorizontalAlignment.Left,
): CarouselInformationLayout {
    // A font scale below 1 counts as 1, so the narrow and cover-room thresholds never shrink.
    val scale = fontScale.coerceAtLeast(1f)
    val hasDescription = metadataHeight > 0.dp

    val narrow = rowWidth < ContainerWidthDefaults.CarouselInformationColumns * scale
    val besideCandidateWidth = if (narrow) rowWidth * INFORMATION_WIDTH_FRACTION else carouselNameBlockWidth(rowWidth)
    // Centered metadata without a description has no Beside geometry.
    val centeredWithoutDescription =
        horizontalAlignment == CarouselHorizontalAlignment.Center && !hasDescription
    val beside = enabled && !narrow && !centeredWithoutDescription
    // For example, 60dp metadata and 48dp progress reserve 60dp beside, or 120dp stacked with a
    // description (60 + 48 + 12).
    val reservedHeight = if (beside) {
        maxOf(metadataHeight, progressHeight)
    } else {
        metadataHeight + progressHeight + if (hasDescription) CAROUSEL_INFORMATION_GAP else 0.dp
    }
    // For example, 400dp available, a 40dp name, 60dp reserved and scale 1.5 leave 300dp, which
    // meets 168dp.
    val fitsVertically = availableHeight - nameHeight - reservedHeight >= MIN_COVER_ROOM * scale
    val placement = when {
        // Hidden is checked first, so a Beside-eligible row that doesn't fit still hides the
        // preview.
        !enabled || !fitsVertically -> CarouselProgressPlacement.Hidden
        beside -> CarouselProgressPlacement.Beside
        else -> CarouselProgressPlacement.Compact
    }

    // Only Beside spans the full row; the other placements keep the name-block width.
    return CarouselInformationLayout(
        placement = placement,
        width = if (placement == CarouselProgressPlacement.Beside) rowWidth else besideCandidateWidth,
        metadataWidth = besideCandidateWidth,
        progressWidth = if (narrow) {
            // A narrow row's progress column is 0.94 × 0.90, about 85% of the row.
            besideCandidateWidth * STANDALONE_NARROW_WIDTH_FRACTION
        } else {
            rowWidth * achievementsColumnFraction
        },
        height = if (placement == CarouselProgressPlacement.Hidden) metadataHeight else reservedHeight,
        progressHeight = progressHeight,
    )
}
