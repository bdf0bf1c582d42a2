/*
 * Lays out a header row whose children carry a priority read from their parent data, and a
 * separate identity-plus-badge row. The header policy measures Protected children first, then the
 * first Identity with a width picked by quickOptionsIdentityAllowance from intrinsic widths, then
 * the first Title with the width that is left. Local helpers share usedWidth and renderedCount, so
 * each measurement sees the room left by earlier ones, including the gap before it. Placement runs
 * left to right in child order, not measurement order, with each child centred vertically.
 */
package com.obnelia.launcher.ui.home.quickoptions

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp

/**
 * Serves as the receiver for header content, so children can tag themselves with a
 * HeaderPriorityModifier chained onto their modifier.
 */
private object QuickOptionsHeaderScopeInstance : QuickOptionsHeaderScope {
    override fun Modifier.headerPriority(priority: QuickOptionsHeaderPriority): Modifier =
        this.then(HeaderPriorityModifier(priority))
}

/**
 * Keeps list order, so protected children are measured in declaration order. An empty list gives
 * an empty result.
 */
internal fun quickOptionsHeaderProtectedIndices(
    priorities: List<QuickOptionsHeaderPriority>,
): List<Int> = priorities.indices.filter { index ->
    priorities[index] == QuickOptionsHeaderPriority.Protected
}

/**
 * Lays out the QuickOptions header in a single row. Protected slots are measured first, then Identity with an
 * allowance derived from intrinsic widths, then Title with whatever room remains. Gaps are reserved only between
 * slots that end up with a non-zero width, and slots of zero width are not placed.
 */
@Composable
internal fun QuickOptionsHeaderRow(
    spacing: Dp,
    modifier: Modifier = Modifier,
    content: @Composable QuickOptionsHeaderScope.() -> Unit,
) {
    // Keyed on spacing only. The gap is converted to pixels inside each measure pass.
    val measurePolicy = remember(spacing) {
        MeasurePolicy { measurables, constraints ->
            val gap = spacing.roundToPx()
            // Indexed in parallel with measurables and placeables.
            val priorities = measurables.map { measurable ->
                measurable.headerPriority()
            }
            // Slots stay null for children that are never measured, such as a second Title or
            // Identity, because indexOf finds only the first. Null slots add no height and are not
            // placed.
            val placeables = arrayOfNulls<Placeable>(measurables.size)
            var usedWidth = 0
            var renderedCount = 0

            // A gap is owed only after some child with non-zero width has been counted.
            fun gapBefore(): Int = if (renderedCount == 0) 0 else gap

            // For example, maxWidth 300, usedWidth 120, one child rendered and gap 8 leave 172. A
            // negative result becomes 0. When the width is unbounded, children measure at their
            // natural width.
            fun remainingWidth(): Int =
                if (!constraints.hasBoundedWidth) {
                    Constraints.Infinity
                } else {
                    (constraints.maxWidth - usedWidth - gapBefore()).coerceAtLeast(0)
                }

            // A zero-width placeable is stored but neither uses width nor counts as rendered, so
            // no gap is reserved for it.
            fun takePrimaryPlaceable(index: Int, primary: Placeable) {
                val width = primary.width + gapBefore()
                placeables[index] = primary
                if (primary.width > 0) {
                    usedWidth += width
                    renderedCount++
                }
            }

            // Measure protected controls first so they win over the side text; their widths decide the room
            // left for Identity and Title.
            quickOptionsHeaderProtectedIndices(priorities).forEach { index ->
                takePrimaryPlaceable(
                    index = index,
                    primary = measurables[index].measure(
                        Constraints(
                            minWidth = 0,
                            maxWidth = remainingWidth(),
                            minHeight = 0,
                            maxHeight = constraints.maxHeight,
                        ),
                    ),
                )
            }

            // indexOf returns -1 when the priority is absent.
            val titleIndex = priorities.indexOf(QuickOptionsHeaderPriority.Title)
            val identityIndex = priorities.indexOf(QuickOptionsHeaderPriority.Identity)
            if (identityIndex >= 0) {
                val titleNatural = if (titleIndex >= 0) {
                    measurables[titleIndex].maxIntrinsicWidth(constraints.maxHeight)
                } else {
                    0
                }
                val identity = measurables[identityIndex]
                // For example, room 200, title 100 and gap 8 allow a badge width of 80 (188 fits
                // in 200), but a badge width of 100 needs 208, so the width without the badge is
                // used. The cap keeps the result within the room.
                val allowance = quickOptionsIdentityAllowance(
                    room = remainingWidth(),
                    titleNatural = titleNatural,
                    identityWithBadge = identity.maxIntrinsicWidth(constraints.maxHeight),
                    identityWithoutBadge = identity.minIntrinsicWidth(constraints.maxHeight),
                    gap = if (titleIndex >= 0) gap else 0,
                ).coerceAtMost(remainingWidth())
                takePrimaryPlaceable(
                    index = identityIndex,
                    primary = identity.measure(
                        Constraints(
                            minWidth = 0,
                            maxWidth = allowance,
                            minHeight = 0,
                            maxHeight = constraints.maxHeight,
                        ),
                    ),
                )
            }

            // Title takes whatever room remains; if it ends up with zero width it is not placed.
            if (titleIndex >= 0) {
                takePrimaryPlaceable(
                    index = titleIndex,
                    primary = measurables[titleIndex].measure(
                        Constraints(
                            minWidth = 0,
                            maxWidth = remainingWidth(),
                            minHeight = 0,
                            maxHeight = constraints.maxHeight,
                        ),
                    ),
                )
            }

            // This is the tallest measured child, or 0 when there are no children.
            val height = placeables.maxOfOrNull { placeable -> placeable?.height ?: 0 } ?: 0
            // A bounded row fills maxWidth, leaving any slack after the last child. An unbounded
            // row is exactly as wide as its measured content.
            val width = if (constraints.hasBoundedWidth) {
                constraints.maxWidth
            } else {
                usedWidth
            }
            layout(width = width, height = height) {
                var x = 0
                placeables.forEach { placeable ->
                    if (placeable == null || placeable.width == 0) return@forEach
                    if (x > 0) x += gap
                    // Integer division puts an odd leftover pixel below the child.
                    val y = (height - placeable.height) / 2
                    placeable.placeRelative(x, y)
                    x += placeable.width
                }
            }
        }
    }

    // Content runs with the scope object as receiver, so headerPriority is available to children.
    Layout(
        content = { QuickOptionsHeaderScopeInstance.content() },
        modifier = modifier,
        measurePolicy = measurePolicy,
    )
}

// Children without a priority marker are treated as protected.
private fun IntrinsicMeasurable.headerPriority(): QuickOptionsHeaderPriority =
    (parentData as? QuickOptionsHeaderPriority) ?: QuickOptionsHeaderPriority.Protected

/**
 * Uses room only to test whether title, gap and badged identity fit together. Any other result is
 * left for the caller to cap.
 */
internal fun quickOptionsIdentityAllowance(
    room: Int,
    titleNatural: Int,
    identityWithBadge: Int,
    identityWithoutBadge: Int,
    gap: Int,
): Int = if (titleNatural + gap + identityWithBadge <= room) {
    identityWithBadge
} else {
    identityWithoutBadge
}

/**
 * For example, pill 60, gap 8 and badge 20 need 88, which fits an allowance of 90.
 */
internal fun quickOptionsIdentityBadgeFits(
    allowance: Int,
    pillWidth: Int,
    gap: Int,
    badgeWidth: Int,
): Boolean = pillWidth + gap + badgeWidth <= allowance

@Composable
internal fun QuickOptionsIdentityRow(
    spacing: Dp,
    modifier: Modifier = Modifier,
    identity: (@Composable () -> Unit)? = null,
    badge: @Composable () -> Unit,
) {
    // The policy is remembered by whether identity is present, not by the identity lambda itself.
    // When present, identity is emitted before badge.
    Layout(
        modifier = modifier,
        measurePolicy = remember(spacing, identity == null) {
            QuickOptionsIdentityMeasurePolicy(identity != null, spacing)
        },
        content = {
            identity?.invoke()
            badge()
        },
    )
}
