package com.obnelia.launcher.ui.home

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.util.lerp
import com.obnelia.launcher.R
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/**
 * Duration of the slide-in/slide-out enter and exit animations, in milliseconds.
 */
private const val ENTER_EXIT_DURATION_MS = 150

/**
 * Duration of the per-letter scroll animation, in milliseconds.
 */
private const val WHEEL_SCROLL_DURATION_MS = 100

/**
 * Angular spacing between adjacent letters along the arc, in degrees.
 */
private const val ANGULAR_SPACING_DEG = 18f

/**
 * Horizontal radius of the elliptical arc that the letters sit on.
 */
private val ARC_X_RADIUS = 140.dp

/**
 * Vertical radius of the elliptical arc. Small relative to
 * [ARC_X_RADIUS] to keep the arc shallow.
 */
private val ARC_Y_RADIUS = 48.dp

/**
 * Upward offset applied to the arc's center.
 */
private val ARC_VERTICAL_SHIFT = 20.dp

/**
 * Height of the overlay box that contains the arc-letter wheel.
 */
private val ARC_OVERLAY_HEIGHT = 44.dp

/**
 * Radius of the subtle dark backdrop behind the arc letters.
 */
private val BACKDROP_RADIUS = 160.dp

/**
 * Additional upward shift of the dark backdrop's center, applied on top
 * of [ARC_VERTICAL_SHIFT].
 */
private val BACKDROP_VERTICAL_SHIFT = 30.dp

/**
 * Vertical squash factor applied to the dark backdrop via `scaleY`.
 */
private const val BACKDROP_VERTICAL_SCALE = 0.35f

/**
 * Alpha of the dark backdrop at its center.
 */
private const val BACKDROP_CENTER_ALPHA = 0.70f

/**
 * Stroke width of the faint visible arc track.
 */
private val ARC_TRACK_STROKE_WIDTH = 1.5.dp

/**
 * Alpha of the faint visible arc track.
 */
private const val ARC_TRACK_ALPHA = 0.12f

/**
 * Radius of the subtle highlight glow around the active letter.
 */
private val HIGHLIGHT_RADIUS = 17.dp

/**
 * Alpha of the active-letter highlight glow, as a fraction of the
 * theme primary color.
 */
private const val HIGHLIGHT_ALPHA = 0.18f

/**
 * Font size of each letter in the arc, in scaled pixels.
 */
private val LETTER_FONT_SIZE = 20.sp

/**
 * Letter scale at the center of the arc (fraction 0). Slightly above
 * 1.0 so the active letter reads as larger than its neighbors.
 */
private const val CENTER_SCALE = 1.15f

/**
 * Letter scale at the arc's edges (fraction 1).
 */
private const val EDGE_SCALE = 0.50f

/**
 * Letter alpha at the center of the arc (fraction 0).
 */
private const val CENTER_ALPHA = 1.0f

/**
 * Letter alpha at the arc's edges (fraction 1).
 */
private const val EDGE_ALPHA = 0.08f

/**
 * Fraction threshold below which a letter renders [androidx.compose.ui.text.font.FontWeight.Bold]
 * instead of [androidx.compose.ui.text.font.FontWeight.Medium]. Only
 * near-center letters are bold.
 */
private const val BOLD_THRESHOLD = 0.15f

/**
 * Number of letters shown on each side of the center letter, so at most
 * 7 letters at any time.
 */
private const val VISIBLE_HALF_COUNT = 3

/**
 * Overlay that renders a picker-wheel style arc of letters: the
 * active letter centered near the arc's apex, its neighbors along an
 * elliptical arc to the sides, fading and shrinking with distance. A
 * subtle dark radial-gradient disc sits behind the centre letter for
 * contrast, and a barely-there tonal highlight tints the letter slot
 * itself. The favourite heart is rendered to the LEFT of a favourite
 * letter, coloured in the theme primary, each letter individually
 * positioned along the arc (the heart scales with it).
 *
 * Visual-only - carries no touch handling.
 *
 * [AnimatedVisibility] on [AlphabetScrollState.isVisible] slides it down
 * (enter) and up (exit) over 150 ms.
 *
 * When the highlighted letter changes, the wheel scrolls - the next
 * letters slide in along the arc then settle at their resting position
 * over 100 ms.
 *
 * @param state Snapshot of the current overlay state to render.
 * @param modifier Optional modifier applied to the root container.
 */
@Composable
fun AlphabetScrollOverlay(
    state: AlphabetScrollState,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .fillMaxWidth(),
        contentAlignment = Alignment.TopCenter
    ) {
        AnimatedVisibility(
            visible = state.isVisible,
            enter = slideInVertically(
                animationSpec = tween(ENTER_EXIT_DURATION_MS),
                initialOffsetY = { fullHeight -> -fullHeight }
            ),
            exit = slideOutVertically(
                animationSpec = tween(ENTER_EXIT_DURATION_MS),
                targetOffsetY = { fullHeight -> -fullHeight }
            )
        ) {
            ArcLetterWheel(state = state)
        }
    }
}

/**
 * Renders the arc wheel of up to 7 slots centered on [AlphabetScrollState.currentLetterIndex].
 *
 * @param state Current overlay state.
 */
@Composable
private fun ArcLetterWheel(
    state: AlphabetScrollState
) {
    val letters = state.availableLetters
    // An out-of-range index falls back to looking up currentLetter. If the letter is absent the
    // result is -1, and the check below then draws nothing.
    val currentIndex = state.currentLetterIndex.let {
        if (it in letters.indices) it else letters.indexOf(state.currentLetter)
    }
    // Checked after resolving the index, because indexOf on an empty list also returns -1.
    if (letters.isEmpty() || currentIndex < 0) return

    val density = LocalDensity.current
    val arcXRadiusPx = with(density) { ARC_X_RADIUS.toPx() }
    val arcYRadiusPx = with(density) { ARC_Y_RADIUS.toPx() }
    val arcShiftPx = with(density) { ARC_VERTICAL_SHIFT.toPx() }
    val trackStrokePx = with(density) { ARC_TRACK_STROKE_WIDTH.toPx() }
    val highlightRadiusPx = with(density) { HIGHLIGHT_RADIUS.toPx() }
    val backdropRadiusPx = with(density) { BACKDROP_RADIUS.toPx() }
    val backdropShiftPx = with(density) { BACKDROP_VERTICAL_SHIFT.toPx() }

    val scrollOffset = remember { Animatable(0f) }
    // Keyed on the letter, so repeating the same letter does not restart the slide.
    LaunchedEffect(state.currentLetter) {
        if (state.scrollDirection == 0) return@LaunchedEffect
        // Starts every slot one spacing toward the side the scroll came from, then eases back to
        // rest. This makes the new letters appear to slide along the arc. A direction of 0 skips
        // the animation and leaves the offset unchanged.
        scrollOffset.snapTo(state.scrollDirection * ANGULAR_SPACING_DEG)
        scrollOffset.animateTo(0f, animationSpec = tween(WHEEL_SCROLL_DURATION_MS))
    }

    // Caps each side at (size - 1) / 2 so no letter appears twice in the wheel. For example, 5
    // letters give 2 per side, 26 give 3, and 1 or 2 letters give 0, which leaves only the centre
    // slot.
    val maxHalfCount = minOf(VISIBLE_HALF_COUNT, (letters.size - 1) / 2)
    val maxAngle = maxHalfCount * ANGULAR_SPACING_DEG
    val highlightColor = MaterialTheme.colorScheme.primary.copy(alpha = HIGHLIGHT_ALPHA)
    val trackColor = Color.White.copy(alpha = ARC_TRACK_ALPHA)
    val letterColor = Color.White
    val favoriteColor = MaterialTheme.colorScheme.primary
    val heartSize = dimensionResource(R.dimen.alphabet_scroll_favorite_marker_size)
    val heartGap = dimensionResource(R.dimen.alphabet_scroll_favorite_marker_gap)

    // The spoken description uses the favourite variant when the current index is in
    // favoriteLetterIndices.
    val currentLetterDescription = stringResource(
        if (currentIndex in state.favoriteLetterIndices) R.string.alphabet_scroll_current_favorite_letter
        else R.string.alphabet_scroll_current_letter,
        state.currentLetter.toString()
    )

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(ARC_OVERLAY_HEIGHT)
            .semantics {
                contentDescription = currentLetterDescription
            },
        contentAlignment = Alignment.TopCenter
    ) {
        Canvas(
            modifier = Modifier
                .matchParentSize()
                .graphicsLayer {
                    scaleY = BACKDROP_VERTICAL_SCALE
                    // The pivot matches the backdrop centre computed below, so scaleY flattens the
                    // disc into an ellipse without moving its centre. The two expressions must
                    // stay in sync. coerceAtLeast avoids dividing by zero before the box has a
                    // height.
                    transformOrigin = TransformOrigin(
                        pivotFractionX = 0.5f,
                        pivotFractionY = (arcYRadiusPx - arcShiftPx - backdropShiftPx) /
                            size.height.coerceAtLeast(1f)
                    )
                }
        ) {
            // 48 - 20 - 30 = -2 dp, so the backdrop centre sits just above the top edge of the
            // box.
            val backdropCenter = Offset(size.width / 2f, arcYRadiusPx - arcShiftPx - backdropShiftPx)
            val backdropBrush = Brush.radialGradient(
                colors = listOf(
                    Color.Black.copy(alpha = BACKDROP_CENTER_ALPHA),
                    Color.Transparent
                ),
                center = backdropCenter,
                radius = backdropRadiusPx
            )
            drawCircle(
                brush = backdropBrush,
                radius = backdropRadiusPx,
                center = backdropCenter
            )
        }
        Canvas(modifier = Modifier.matchParentSize()) {
            // The ellipse drawn below is centred at -arcShiftPx, so this point is its lowest
            // point: 48 - 20 = 28 dp from the top. The offset-0 letter sits here, because cos 0 =
            // 1.
            val arcCenter = Offset(size.width / 2f, arcYRadiusPx - arcShiftPx)
            drawCircle(
                color = highlightColor,
                radius = highlightRadiusPx,
                center = arcCenter
            )
            // With no side slots there is no arc span to draw, only the centre highlight.
            if (maxHalfCount > 0) {
                // Compose measures arc angles clockwise from 3 o'clock, so 90 degrees is the
                // bottom. The sweep covers exactly the resting slots from -maxAngle to +maxAngle.
                drawArc(
                    color = trackColor,
                    startAngle = 90f - maxAngle,
                    sweepAngle = maxAngle * 2f,
                    useCenter = false,
                    topLeft = Offset(
                        x = size.width / 2f - arcXRadiusPx,
                        y = -arcYRadiusPx - arcShiftPx
                    ),
                    size = Size(arcXRadiusPx * 2f, arcYRadiusPx * 2f),
                    style = Stroke(width = trackStrokePx, cap = StrokeCap.Round)
                )
            }
        }
        for (offset in -maxHalfCount..maxHalfCount) {
            // Adding size before the second modulo wraps negative values. With 26 letters, current
            // 0 and offset -1 give ((-1 % 26) + 26) % 26 = 25, the last letter.
            val letterIndex = (((currentIndex + offset) % letters.size)
                + letters.size) % letters.size
            val letter = letters[letterIndex]
            val isFavorite = letterIndex in state.favoriteLetterIndices
            val slotAngle = offset * ANGULAR_SPACING_DEG + scrollOffset.value
            val angleRad = Math.toRadians(slotAngle.toDouble())
            val x = (arcXRadiusPx * sin(angleRad)).toFloat()
            val y = (arcYRadiusPx * cos(angleRad)).toFloat() - arcShiftPx
            // Dividing by maxAngle plus one spacing keeps resting slots below fraction 1. With
            // maxAngle 54 the outermost slot is at 54 / 72 = 0.75, so its scale is about 0.66 and
            // its alpha about 0.31. The clamp covers slots pushed past the edge by scrollOffset.
            val fraction = (abs(slotAngle) / (maxAngle + ANGULAR_SPACING_DEG)).coerceIn(0f, 1f)
            val letterScale = lerp(CENTER_SCALE, EDGE_SCALE, fraction)
            val letterAlpha = lerp(CENTER_ALPHA, EDGE_ALPHA, fraction)
            // The row is centred as a whole, so on a favourite slot the heart and gap push the
            // letter right of the arc point.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(heartGap),
                modifier = Modifier.graphicsLayer {
                    translationX = x
                    // The row is aligned to the top centre. Subtracting half its height puts the
                    // row's vertical middle on the arc point.
                    translationY = y - size.height / 2f
                    scaleX = letterScale
                    scaleY = letterScale
                    alpha = letterAlpha
                }
            ) {
                if (isFavorite) {
                    Icon(
                        imageVector = Icons.Filled.Favorite,
                        contentDescription = null,
                        modifier = Modifier.size(heartSize),
                        tint = favoriteColor
                    )
                }
                Text(
                    text = letter.toString(),
                    color = letterColor,
                    fontSize = LETTER_FONT_SIZE,
                    fontWeight = if (fraction < BOLD_THRESHOLD) FontWeight.Bold else FontWeight.Medium,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
