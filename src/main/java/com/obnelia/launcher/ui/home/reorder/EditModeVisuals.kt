/*
 * Drives the edit-mode jiggle and corner badges on home screen icons. rememberJiggleClock keeps
 * one millisecond clock that advances on each tick of AnimatedInvalidateCoalescer.shared.
 * rememberJiggle wraps that clock, per icon index, in a JiggleTransform whose getters turn the
 * current time into rotation and offset. EditModeBadge draws a small circular button, and
 * editModeBadgeModifier places it so it overhangs a corner of its Box.
 */
package com.obnelia.launcher.ui.home.reorder

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.ui.image.AnimatedInvalidateCoalescer

@Composable
internal fun rememberJiggleClock(active: Boolean): androidx.compose.runtime.State<Float>? {
    // Returns null rather than a stopped clock, so JiggleTransform treats it as no jiggle; taking
    // this branch drops the remembered state and cancels the effect.
    if (!active) return null
    val clock = remember { androidx.compose.runtime.mutableFloatStateOf(0f) }
    LaunchedEffect(Unit) {
        val start = System.nanoTime()
        // The first write waits for the first tick, so the clock reads 0 until then.
        AnimatedInvalidateCoalescer.shared.awaitTick()
        while (true) {
            // Elapsed time wraps at JIGGLE_CLOCK_PERIOD_MS, a whole multiple of all three icon
            // periods (420×272, 448×255, 476×240), so the wrap causes no jump; after 114,300 ms
            // the value is 60.
            clock.floatValue =
                ((System.nanoTime() - start) / 1_000_000L % JIGGLE_CLOCK_PERIOD_MS).toFloat()
            AnimatedInvalidateCoalescer.shared.awaitTick()
        }
    }
    return clock
}

/**
 * Per-icon jiggle parameters derived from the icon's index, so neighbouring icons move out of step.
 */
@Composable
internal fun rememberJiggle(
    clockMs: androidx.compose.runtime.State<Float>?,
    index: Int,
    rotationDeg: Float,
    translateDp: Float,
): JiggleTransform = remember(clockMs, index, rotationDeg, translateDp) {
    // Slots 0, 1 and 2 give periods of 420, 448 and 476 ms. Index 5 gives slot 2, period 476,
    // stagger 265 ms, direction -1 and pivot (0.52, 0.5).
    val phaseSlot = index % 3
    // The key is the clock State object, not its value, so this is built once per icon and the
    // time is read on each getter access.
    JiggleTransform(
        clockMs = clockMs,
        periodMs = (JIGGLE_PHASE_PERIOD_MS + phaseSlot * JIGGLE_PERIOD_JITTER_MS).toFloat(),
        staggerMs = (index * JIGGLE_STAGGER_MS).toFloat(),
        direction = if (index % 2 == 0) 1f else -1f,
        rotationMagnitudeDeg = rotationDeg,
        translateMagnitudeDp = translateDp,
        transformOrigin = TransformOrigin(
            pivotFractionX = if (index % 2 == 0) 0.48f else 0.52f,
            pivotFractionY = when (phaseSlot) {
                0 -> 0.49f
                1 -> 0.52f
                else -> 0.5f
            },
        ),
    )
}

@Composable
internal fun EditModeBadge(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    containerColor: Color = MaterialTheme.colorScheme.error,
    contentColor: Color = MaterialTheme.colorScheme.onError,
) {
    // The whole 30 dp circle is the touch target; 6 dp padding per side leaves 18 dp for the
    // glyph.
    Surface(
        onClick = onClick,
        modifier = modifier.size(EDIT_MODE_BADGE_SIZE),
        shape = CircleShape,
        color = containerColor,
        contentColor = contentColor,
        shadowElevation = EDIT_MODE_BADGE_ELEVATION,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            modifier = Modifier.padding(EDIT_MODE_BADGE_ICON_PADDING),
        )
    }
}

internal fun BoxScope.editModeBadgeModifier(alignment: Alignment): Modifier {
    // Only the four corner alignments are matched; any other, such as Center, takes the start and
    // top nudges.
    val isEndAligned = alignment == Alignment.TopEnd || alignment == Alignment.BottomEnd
    val isBottomAligned = alignment == Alignment.BottomStart || alignment == Alignment.BottomEnd
    // Each nudge pushes the badge 10 dp outward past its corner, so TopEnd gives (+10, -10) and
    // BottomStart gives (-10, +10).
    val horizontalNudge = if (isEndAligned) EDIT_MODE_BADGE_OVERHANG else -EDIT_MODE_BADGE_OVERHANG
    val verticalNudge = if (isBottomAligned) EDIT_MODE_BADGE_OVERHANG else -EDIT_MODE_BADGE_OVERHANG
    return Modifier
        .align(alignment)
        .offset(x = horizontalNudge, y = verticalNudge)
}

private const val JIGGLE_CLOCK_PERIOD_MS = 114_240
private const val JIGGLE_PHASE_PERIOD_MS = 420
private const val JIGGLE_PERIOD_JITTER_MS = 28
private const val JIGGLE_STAGGER_MS = 53
internal const val JIGGLE_TWO_PI = (2 * Math.PI).toFloat()
internal const val JIGGLE_ROTATION_SECONDARY_WEIGHT = 0.22f
internal const val JIGGLE_TRANSLATE_SECONDARY_WEIGHT = 0.18f
internal const val JIGGLE_X_PHASE_SHIFT = 1.35f
internal const val JIGGLE_Y_PHASE_SHIFT = 2.10f
internal const val JIGGLE_X_TRANSLATE_FACTOR = 0.72f
internal const val JIGGLE_Y_TRANSLATE_FACTOR = 0.50f
private val EDIT_MODE_BADGE_SIZE = 30.dp
private val EDIT_MODE_BADGE_ICON_PADDING = 6.dp
private val EDIT_MODE_BADGE_ELEVATION = 4.dp
internal val EDIT_MODE_BADGE_OVERHANG = 10.dp

internal const val REORDER_DRAG_ELEVATION_DP = 12f

internal const val REORDER_DRAG_SCALE = 1.08f

internal val REORDER_DISPLACEMENT_STIFFNESS = 1000f * 1.5f
