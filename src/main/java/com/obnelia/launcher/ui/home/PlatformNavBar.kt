/*
 * Draws a horizontally scrolling bar of platform chips between two gamepad button hints, all
 * inside a glass chrome strip. PlatformNavBar owns the LazyRow scroll state and scrolls to
 * activeIndex each time that index changes. A tap on a PlatformChip plays the switch sound only if
 * it picks a different index, then passes the index to onSelect, so the caller must feed the new
 * activeIndex back in. PlatformChip takes its surface role, border, label alpha and weight from
 * isActive and the retro flag. A private layout modifier widens the measured row so the hints can
 * draw past the bar's edges.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.spring
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.components.GamepadButtonHint
import com.obnelia.launcher.ui.designsystem.style.ChromeSurfaceRole
import com.obnelia.launcher.ui.designsystem.style.LauncherChromeChip
import com.obnelia.launcher.ui.designsystem.style.LauncherChromeGlassStrip
import com.obnelia.launcher.ui.designsystem.style.LocalLauncherUiStyle
import com.obnelia.launcher.ui.designsystem.style.glass.LocalChromeGlassStrip
import com.obnelia.launcher.utils.getFloatCompat

private const val PLATFORM_NAV_BAR_FALLBACK_LABEL_ALPHA = 0.82f
/**
 * Set as the absolute alpha of an inactive label's color. It replaces the color's alpha rather
 * than multiplying it.
 */
private const val PLATFORM_NAV_BAR_INACTIVE_LABEL_ALPHA = 0.65f
/**
 * Alpha of the 1dp white outline that only inactive chips get in the retro style.
 */
private const val PLATFORM_NAV_BAR_RETRO_INACTIVE_BORDER_ALPHA = 0.12f

// Gap between the gamepad hints and the platform chip row.
internal val PLATFORM_NAV_BAR_ITEM_GAP = 10.dp
/**
 * Fixed height of the LazyRow; chips are centered vertically inside it.
 */
internal val PLATFORM_NAV_BAR_CHIP_HEIGHT = 40.dp
// Gap between adjacent chips.
internal val PLATFORM_NAV_BAR_CHIP_GAP = 8.dp

// Chip minimum width and inner padding.
private val PLATFORM_NAV_BAR_CHIP_MIN_WIDTH = 50.dp
private val PLATFORM_NAV_BAR_CHIP_PADDING_HORIZONTAL = 10.dp
private val PLATFORM_NAV_BAR_CHIP_PADDING_VERTICAL = 4.dp

// Horizontal room reserved on each side of the bar for the scaled gamepad hints.
internal val PLATFORM_NAV_BAR_HINT_SCALE_HEADROOM = 2.dp

// Scrollable row of platform chips flanked by the left/right gamepad hints.
@Composable
fun PlatformNavBar(
    platforms: List<PlatformWithDetails>,
    activeIndex: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
    isL1Pressed: Boolean = false,
    isR1Pressed: Boolean = false,
    leftHintLabel: String = "L2",
    rightHintLabel: String = "R2",
    limitWidth: Boolean = true,
) {
    val configuration = LocalConfiguration.current
    // Remembered so the scroll position survives recomposition; the LaunchedEffect below scrolls
    // it.
    val listState = rememberLazyListState()
    val context = LocalContext.current
    val soundMgr = LocalSoundManager.current
    // Optionally limit the bar to a fraction of the screen width.
    val maxWidthModifier =
        if (limitWidth) {
            // The ratio scales the screen width in dp, e.g. a ratio of 0.6 on an 800dp-wide screen
            // caps the bar at 480dp.
            val widthRatio = context.resources.getFloatCompat(R.dimen.platform_nav_max_width_ratio)
            Modifier.widthIn(max = configuration.screenWidthDp.dp * widthRatio)
        } else {
            Modifier
        }
    // Keep the active chip scrolled into view.
    LaunchedEffect(activeIndex) {
        // The effect is keyed only on activeIndex, so changing the list alone does not rescroll.
        // The range check skips indexes such as -1 or an index left stale after the list shrinks.
        if (platforms.isNotEmpty() && activeIndex in platforms.indices) {
            listState.animateScrollToItem(activeIndex)
        }
    }

    // The strip's own modifier goes last in the chain, after the width cap, the overflow layout
    // and the size animation. The cap comes before the overflow layout, so that layout sees a
    // bounded width and adds the headroom on both sides.
    LauncherChromeGlassStrip(
        role = ChromeSurfaceRole.QuietChrome,
    ) { stripModifier ->
        Row(
            modifier = modifier
                .then(maxWidthModifier)
                .allowHintScaleOverflow(PLATFORM_NAV_BAR_HINT_SCALE_HEADROOM)
                .animateContentSize(animationSpec = spring(stiffness = 400f, visibilityThreshold = IntSize(1, 1)))
                .then(stripModifier),
            horizontalArrangement = Arrangement.spacedBy(PLATFORM_NAV_BAR_ITEM_GAP),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The start padding equals the overflow headroom, so the hint's edge lines up with the
            // bar's reported edge and any scaled drawing spills into the headroom. zIndex keeps
            // both hints drawn above the chip row.
            GamepadButtonHint(
                label = leftHintLabel,
                shape = RoundedCornerShape(topStart = 8.dp, bottomStart = 8.dp),
                enabled = true,
                highlighted = isL1Pressed,
                modifier = Modifier
                    .padding(start = PLATFORM_NAV_BAR_HINT_SCALE_HEADROOM)
                    .zIndex(1f),
            )
            // With fill = false the row may take up to the leftover width but shrinks to fit few
            // chips. The bar then narrows, and animateContentSize springs between sizes.
            LazyRow(
                modifier = Modifier
                    .weight(1f, fill = false)
                    .height(PLATFORM_NAV_BAR_CHIP_HEIGHT),
                state = listState,
                horizontalArrangement = Arrangement.spacedBy(PLATFORM_NAV_BAR_CHIP_GAP),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Keys must be unique within the list, because LazyRow rejects duplicate keys. Two
                // entries with the same platform id would therefore fail.
                itemsIndexed(
                    items = platforms,
                    key = { _, platform -> platform.platform.id },
                ) { index, platform ->
                    PlatformChip(
                        platform = platform,
                        isActive = index == activeIndex,
                        onClick = {
                            // Play the switch sound only when the selection changes.
                            if (index != activeIndex) soundMgr.playPlatformSwitchSound()
                            onSelect(index)
                        },
                    )
                }
            }
            // Mirror of the left hint: rounded on the outer corners, with end padding equal to the
            // headroom.
            GamepadButtonHint(
                label = rightHintLabel,
                shape = RoundedCornerShape(topEnd = 8.dp, bottomEnd = 8.dp),
                enabled = true,
                highlighted = isR1Pressed,
                modifier = Modifier
                    .padding(end = PLATFORM_NAV_BAR_HINT_SCALE_HEADROOM)
                    .zIndex(1f),
            )
        }
    }
}

/**
 * Draws one selectable chip. An active chip gets the emphasized role, a bold full-alpha label and
 * no border. In the retro style an inactive chip also gets a faint outline.
 */
@Composable
internal fun PlatformChip(
    platform: PlatformWithDetails,
    isActive: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val isRetro = LocalLauncherUiStyle.current.isRetro
    val role = if (isActive) ChromeSurfaceRole.Emphasized else ChromeSurfaceRole.QuietChrome

    // The retro style outlines inactive chips with a faint white border.
    val idleBorder = if (!isRetro || isActive) {
        null
    } else {
        BorderStroke(
            width = 1.dp,
            color = Color.White.copy(alpha = PLATFORM_NAV_BAR_RETRO_INACTIVE_BORDER_ALPHA),
        )
    }

    // Set for an inactive chip when no glass strip is provided.
    val omittedStrip = !isActive && LocalChromeGlassStrip.current == null
    // The selected semantics flag lets accessibility services report the active chip, and the
    // minimum width keeps short names tappable.
    LauncherChromeChip(
        role = role,
        selected = isActive,
        onClick = onClick,
        modifier = modifier
            .semantics { this.selected = isActive }
            .widthIn(min = PLATFORM_NAV_BAR_CHIP_MIN_WIDTH),
        border = idleBorder,
    ) {
        // Inactive chips use a muted copy of the current content color.
        val currentContentColor = LocalContentColor.current

        // fillMaxWidth together with center alignment keeps a short label centered when the chip
        // is stretched to its minimum width.
        Box(
            modifier = Modifier
                .padding(
                    horizontal = PLATFORM_NAV_BAR_CHIP_PADDING_HORIZONTAL,
                    vertical = PLATFORM_NAV_BAR_CHIP_PADDING_VERTICAL,
                )
                .fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            // Active labels keep the content color the chip provides. For inactive ones, a color
            // with alpha 0.9 becomes 0.65.
            Text(
                text = platform.platform.displayName,
                color = if (isActive) currentContentColor else currentContentColor.copy(alpha = PLATFORM_NAV_BAR_INACTIVE_LABEL_ALPHA),
                fontWeight = if (isActive) FontWeight.Bold else FontWeight.Medium,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

/**
 * Measures the content with [side] extra width on each horizontal side, then
 * reports a width that is 2·[side] smaller and places the content [side] to the
 * left, so the scaled gamepad hints can draw past the bar's bounds.
 */
private fun Modifier.allowHintScaleOverflow(side: Dp): Modifier =
    layout { measurable, constraints ->
        val extra = side.roundToPx()
        // E.g. side 2dp at density 2 gives extra = 4px. A bounded max of 400px becomes 408px for
        // the child.
        val childConstraints =
            if (!constraints.hasBoundedWidth) {
                // Unbounded width: measure with the incoming constraints.
                constraints
            } else {
                constraints.copy(
                    minWidth = (constraints.minWidth + extra * 2).coerceAtLeast(0),
                    maxWidth = constraints.maxWidth + extra * 2,
                )
            }
        // Only the width constraints are widened; the child's height constraints are left
        // unchanged.
        val placeable = measurable.measure(childConstraints)
        // Continuing the example, a 408px child reports 400px. coerceAtLeast stops a negative
        // width when the child is narrower than 2·extra, which can happen in the unbounded case.
        val reported = (placeable.width - extra * 2).coerceAtLeast(0)
        // Height comes straight from the child. Placing at -extra makes the child span -4..404px
        // in the 400px slot, overflowing equally on both sides.
        layout(reported, placeable.height) {
            placeable.place(-extra, 0)
        }
    }
