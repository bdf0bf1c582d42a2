/*
 * Measures a row of up to two children, a pill then a badge, and reports intrinsic sizes that
 * match that split. The pill exists only when the slot is enabled and at least two children are
 * given; otherwise the first child is the badge. The pill is measured first because its width goes
 * into the fit check that decides whether the badge is measured and placed at all.
 */
package com.obnelia.launcher.ui.home.quickoptions

import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp

/**
 * Lays out an optional pill followed by the identity badge, both vertically centred.
 *
 * Whether the badge is shown is decided from its intrinsic width against the space
 * left beside the pill, not from a previous layout pass; a badge that doesn't fit is
 * not placed at all.
 */
internal class QuickOptionsIdentityMeasurePolicy(
    private val hasPillSlot: Boolean,
    private val gap: Dp,
) : MeasurePolicy {
    /**
     * With the slot enabled but a single child, that child is treated as the badge, so the badge
     * index shifts from 1 to 0.
     */
    private fun hasPill(childCount: Int): Boolean = hasPillSlot && childCount > 1

    private fun pillOf(measurables: List<IntrinsicMeasurable>): IntrinsicMeasurable? =
        if (hasPill(measurables.size)) measurables.first() else null

    private fun badgeOf(measurables: List<IntrinsicMeasurable>): IntrinsicMeasurable? =
        if (hasPill(measurables.size)) measurables[1] else measurables.firstOrNull()

    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        val gapPx = gap.roundToPx()
        val pillPlaceable =
            if (hasPill(measurables.size)) {
                // The pill may be any width up to the incoming maximum, so it can use the whole
                // allowance and leave no room for the badge.
                measurables
                    .first()
                    .measure(
                        Constraints(
                            minWidth = 0,
                            maxWidth = constraints.maxWidth,
                            minHeight = 0,
                            maxHeight = constraints.maxHeight,
                        ),
                    )
            } else {
                null
            }
        val pillWidth = pillPlaceable?.width ?: 0

        val badgeMeasurable = if (hasPill(measurables.size)) measurables[1] else measurables.firstOrNull()
        // The fit check uses the badge's max intrinsic width, and the gap counts only when a pill
        // sits before it.
        val badgeFits =
            badgeMeasurable != null &&
                quickOptionsIdentityBadgeFits(
                    allowance = constraints.maxWidth,
                    pillWidth = pillWidth,
                    gap = if (hasPill(measurables.size)) gapPx else 0,
                    badgeWidth = badgeMeasurable.maxIntrinsicWidth(constraints.maxHeight),
                )
        val badgePlaceable =
            if (badgeMeasurable != null && badgeFits) {
                // Only height is capped here, since the fit check above has already decided the
                // badge fits.
                badgeMeasurable.measure(
                    Constraints(
                        minWidth = 0,
                        minHeight = 0,
                        maxHeight = constraints.maxHeight,
                    ),
                )
            } else {
                null
            }

        // With no badge placed, no gap is added after the pill.
        val actualGap = if (badgePlaceable != null && hasPill(measurables.size)) gapPx else 0
        // For example, pill 40px, gap 8px and badge 60px give 108px; if the badge is dropped the
        // width is just 40px.
        val width = pillWidth + actualGap + (badgePlaceable?.width ?: 0)
        val height = maxOf(pillPlaceable?.height ?: 0, badgePlaceable?.height ?: 0)

        return layout(width, height) {
            // Centring example: row height 24 and a child 16 tall give a top offset of 4.
            pillPlaceable?.let { it.placeRelative(0, (height - it.height) / 2) }
            badgePlaceable?.let { it.placeRelative(pillWidth + actualGap, (height - it.height) / 2) }
        }
    }

    /**
     * The pill's full width alone, or the badge's when there is no pill, is reported as the
     * minimum, because a badge beside a pill can be dropped.
     */
    override fun IntrinsicMeasureScope.minIntrinsicWidth(
        measurables: List<IntrinsicMeasurable>,
        height: Int,
    ): Int =
        pillOf(measurables)?.maxIntrinsicWidth(height) ?: badgeOf(measurables)?.maxIntrinsicWidth(height) ?: 0

    override fun IntrinsicMeasureScope.maxIntrinsicWidth(
        measurables: List<IntrinsicMeasurable>,
        height: Int,
    ): Int {
        val pillWidth = pillOf(measurables)?.maxIntrinsicWidth(height) ?: 0
        val badgeWidth = badgeOf(measurables)?.maxIntrinsicWidth(height) ?: 0
        // Unlike measure, the gap here depends on both widths being positive, so a zero-width pill
        // adds no gap.
        return pillWidth + (if (pillWidth > 0 && badgeWidth > 0) gap.roundToPx() else 0) + badgeWidth
    }

    override fun IntrinsicMeasureScope.minIntrinsicHeight(
        measurables: List<IntrinsicMeasurable>,
        width: Int,
    ): Int = measurables.maxOfOrNull { it.minIntrinsicHeight(width) } ?: 0

    /**
     * Heights take the tallest child, including a badge that measure may later leave unplaced.
     */
    override fun IntrinsicMeasureScope.maxIntrinsicHeight(
        measurables: List<IntrinsicMeasurable>,
        width: Int,
    ): Int = measurables.maxOfOrNull { it.maxIntrinsicHeight(width) } ?: 0
}
