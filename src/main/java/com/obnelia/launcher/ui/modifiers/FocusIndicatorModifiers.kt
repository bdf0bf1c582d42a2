/*
 * Compose modifiers that draw animated focus and selection indicators for Settings cards and
 * controls. Each modifier animates a stroke width between zero and a dimension resource, driven by
 * tracked focus or by a selected flag. It then paints in drawWithContent: an optional translucent
 * tint below the content and a primary-color ring above it. The card modifier clips to a rounded
 * rectangle, while the control modifiers turn a Shape into an Outline and pass it to two private
 * helpers that handle rounded, rectangular and generic outlines. Controls inside a settings
 * overlay also get a FocusRequester that is recorded when they gain focus.
 */
package com.obnelia.launcher.ui.modifiers

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.integerResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.ui.home.settings.navigation.settingsFocusNode

/**
 * A reusable focus-indicator modifier for Settings cards.
 *
 * The card is clipped to its rounded shape. While focused, the interior
 * receives a translucent primary-color tint and a primary-color ring is drawn
 * along the card's edge, both animated with the shared focus timing.
 *
 * [focusNodeId] is optional; when given, the card is also registered as a
 * [settingsFocusNode] under that id.
 */
fun Modifier.settingsFocusIndicator(focusNodeId: String? = null): Modifier = composed {
    // Kept by remember inside composed, so each modified element gets its own flag. onFocusChanged
    // writes it, and both animation targets read it.
    val isFocused = remember { mutableStateOf(false) }
    val animationDurationMs = integerResource(
        com.obnelia.launcher.R.integer.settings_focus_animation_duration_ms
    )
    val containerRingAlphaPercent = integerResource(
        com.obnelia.launcher.R.integer.settings_focus_container_ring_alpha_percent
    )
    val containerTintAlphaPercent = integerResource(
        com.obnelia.launcher.R.integer.settings_focus_tint_alpha_percent
    )
    // Resource percentages become alpha fractions; a value of 40 becomes 0.4f, and the float
    // divisor avoids integer division to zero.
    val ringAlpha = containerRingAlphaPercent / 100f
    val tintAlpha = containerTintAlphaPercent / 100f
    val cornerRadius = dimensionResource(com.obnelia.launcher.R.dimen.settings_card_corner_radius)
    val density = LocalDensity.current
    // Converted once here because drawRoundRect takes pixels, while the graphicsLayer clip shape
    // takes the Dp value directly.
    val cornerRadiusPx = with(density) { cornerRadius.toPx() }
    // The width animates between zero and the resource width. The draw step skips the ring while
    // the value is exactly zero, so a settled, unfocused card draws no stroke.
    val borderWidth by animateDpAsState(
        targetValue = if (isFocused.value) {
            dimensionResource(com.obnelia.launcher.R.dimen.settings_focus_border_width)
        } else {
            0.dp
        },
        animationSpec = tween(durationMillis = animationDurationMs),
        label = "settingsFocusBorder",
    )
    // The ring color itself is not animated, so the ring appears by growing its width rather than
    // by fading.
    val ringColor = MaterialTheme.colorScheme.primary.copy(alpha = ringAlpha)
    val backgroundTint by animateColorAsState(
        targetValue = if (isFocused.value) {
            MaterialTheme.colorScheme.primary.copy(alpha = tintAlpha)
        } else {
            Color.Transparent
        },
        animationSpec = tween(durationMillis = animationDurationMs),
        label = "settingsFocusTint",
    )

    // hasFocus is also true when a descendant holds focus, so focusing any child inside the card
    // lights the whole card.
    val indicatorModifier = this
        .onFocusChanged { focusState ->
            isFocused.value = focusState.hasFocus
        }
        .let { base ->
            // Register the card as a focus node when an id is provided.
            if (focusNodeId != null) base.settingsFocusNode(focusNodeId) else base
        }
        .graphicsLayer {
            // Clip the card's content to its rounded shape.
            clip = true
            // The clip covers the drawWithContent step below as well. A stroke centered on the
            // card edge therefore shows only its inner half, so the visible ring is half the
            // border width.
            shape = RoundedCornerShape(cornerRadius)
        }
        .drawWithContent {
            // The tint is drawn before drawContent, so the card's content paints over it.
            if (backgroundTint.alpha > 0f) {
                drawRoundRect(color = backgroundTint, cornerRadius = CornerRadius(cornerRadiusPx))
            }
            drawContent()
            // Reading the animated value inside the draw lambda makes each animation frame trigger
            // a redraw.
            val strokeWidthPx = borderWidth.toPx()
            if (strokeWidthPx > 0f) {
                drawRoundRect(
                    color = ringColor,
                    cornerRadius = CornerRadius(cornerRadiusPx),
                    style = Stroke(width = strokeWidthPx),
                )
            }
        }
    indicatorModifier
}

/**
 * Focus-indicator modifier for interactive Settings controls.
 *
 * While focused, a primary-color ring is drawn around the control's outline.
 * With [SettingsControlFocusStyle.Attached] the control also receives a
 * translucent interior tint; with [SettingsControlFocusStyle.Detached] the
 * ring is drawn outside the control, offset by [ringGap].
 *
 * [focusNodeId] is optional; when given, the control is also registered as a
 * [settingsFocusNode] under that id.
 *
 * @param shape Must match the host control's outer [Shape]. Defaults to a
 *   pill shape ([RoundedCornerShape] with 50 percent corners).
 */
fun Modifier.settingsControlFocusIndicator(
    shape: Shape? = null,
    focusNodeId: String? = null,
    focusStyle: SettingsControlFocusStyle = SettingsControlFocusStyle.Attached,
    ringGap: Dp = 0.dp,
): Modifier = composed {
    val isFocused = remember { mutableStateOf(false) }
    val animationDurationMs = integerResource(
        com.obnelia.launcher.R.integer.settings_focus_animation_duration_ms
    )
    val controlRingAlphaPercent = integerResource(
        com.obnelia.launcher.R.integer.settings_focus_control_ring_alpha_percent
    )
    val controlTintAlphaPercent = integerResource(
        com.obnelia.launcher.R.integer.settings_focus_tint_alpha_percent
    )
    val ringAlpha = controlRingAlphaPercent / 100f
    val tintAlpha = controlTintAlphaPercent / 100f
    // RoundedCornerShape(50) means 50 percent corners, so a control 48 tall and 120 wide gets
    // corner radii of 24, forming a pill.
    val resolvedShape: Shape = shape ?: RoundedCornerShape(50)
    val borderWidth by animateDpAsState(
        targetValue = if (isFocused.value) {
            dimensionResource(com.obnelia.launcher.R.dimen.settings_focus_border_width)
        } else {
            0.dp
        },
        animationSpec = tween(durationMillis = animationDurationMs),
        label = "settingsControlFocusBorder",
    )
    val ringColor = MaterialTheme.colorScheme.primary.copy(alpha = ringAlpha)
    // Only the Attached style gets a tint; with Detached the target stays transparent, so the fill
    // step below is skipped.
    val backgroundTint by animateColorAsState(
        targetValue = if (
            isFocused.value && focusStyle == SettingsControlFocusStyle.Attached
        ) {
            MaterialTheme.colorScheme.primary.copy(alpha = tintAlpha)
        } else {
            Color.Transparent
        },
        animationSpec = tween(durationMillis = animationDurationMs),
        label = "settingsControlFocusTint",
    )
    // Null outside a settings overlay, in which case no requester is created and no last-focused
    // record is kept.
    val overlayFocus = LocalSettingsOverlayFocusMemory.current
    // Inside a settings overlay, a remembered FocusRequester lets the overlay
    // record this control as the last focused one. Controls outside an
    // overlay get no requester.
    val requester = if (overlayFocus != null) remember { FocusRequester() } else null
    val focusTargetModifier = if (requester != null) {
        Modifier.focusRequester(requester)
    } else {
        Modifier
    }

    // The FocusRequester is installed first; section focus registration
    // follows it.
    return@composed this
        .then(focusTargetModifier)
        .onFocusChanged { state ->
            isFocused.value = state.hasFocus
            // Only gaining focus updates the record. Losing focus leaves it pointing here until
            // another control in the same overlay gains focus.
            if (state.hasFocus && overlayFocus != null && requester != null) {
                overlayFocus.lastFocused = requester
            }
        }
        .let { base ->
            if (focusNodeId != null) base.settingsFocusNode(focusNodeId) else base
        }
        .drawWithContent {
            // The outline is rebuilt on every draw from the current size and layout direction, so
            // it follows resizing and right-to-left layouts.
            val outline = resolvedShape.createOutline(size, layoutDirection, this)
            val gapPx = ringGap.toPx()
            // In Attached style the tint shrinks by the gap, matching the ring that sits the same
            // gap inside the bounds.
            val tintInsetPx = if (focusStyle == SettingsControlFocusStyle.Attached) {
                gapPx
            } else {
                0f
            }
            if (backgroundTint.alpha > 0f) {
                drawOutlineFill(outline, backgroundTint, tintInsetPx)
            }
            drawContent()
            val strokeWidthPx = borderWidth.toPx()
            if (strokeWidthPx > 0f) {
                // Unlike the card modifier, nothing here clips, so a Detached ring drawn outside
                // the bounds stays visible unless a parent clips it.
                drawOutlineStroke(outline, ringColor, strokeWidthPx, focusStyle, gapPx)
            }
        }
}

/**
 * Draws a selection ring outside an existing interactive control shell without
 * changing its fill, geometry, content, or semantics.
 */
fun Modifier.settingsDetachedSelectionRing(
    shape: Shape,
    selected: Boolean,
    ringGap: Dp? = null,
): Modifier = composed {
    // No focus tracking here; the ring follows the selected argument alone.
    val animationDurationMs = integerResource(
        com.obnelia.launcher.R.integer.settings_focus_animation_duration_ms
    )
    val ringAlpha = integerResource(
        com.obnelia.launcher.R.integer.settings_focus_control_ring_alpha_percent
    ) / 100f
    // Despite its name this value is a Dp. It falls back to a dimension resource when no gap is
    // passed, and is converted to pixels inside the draw lambda.
    val gapPx = ringGap ?: dimensionResource(
        com.obnelia.launcher.R.dimen.settings_focus_detached_ring_gap
    )
    val borderWidth by animateDpAsState(
        targetValue = if (selected) {
            dimensionResource(com.obnelia.launcher.R.dimen.settings_focus_border_width)
        } else {
            0.dp
        },
        animationSpec = tween(durationMillis = animationDurationMs),
        label = "settingsDetachedSelectionRing",
    )
    val ringColor = MaterialTheme.colorScheme.primary.copy(alpha = ringAlpha)

    // Only a ring is added, after the content, so the control's own fill and content are left
    // unchanged.
    drawWithContent {
        drawContent()
        val strokeWidthPx = borderWidth.toPx()
        if (strokeWidthPx > 0f) {
            drawOutlineStroke(
                outline = shape.createOutline(size, layoutDirection, this),
                color = ringColor,
                width = strokeWidthPx,
                focusStyle = SettingsControlFocusStyle.Detached,
                ringGap = gapPx.toPx(),
            )
        }
    }
}

/**
 * Fills the outline shrunk by insetPx on every side; Generic outlines ignore the inset.
 */
private fun DrawScope.drawOutlineFill(
    outline: Outline,
    color: Color,
    insetPx: Float = 0f,
) {
    when (outline) {
        is Outline.Rounded -> {
            val rr = outline.roundRect
            // Only the top-left radius is read, and it is applied to all four corners.
            val radius = rr.topLeftCornerRadius
            val left = insetPx
            val top = insetPx
            val width = size.width - 2f * insetPx
            val height = size.height - 2f * insetPx
            // An inset of half the width or height or more leaves nothing to fill; for example, a
            // height of 20 with an inset of 10 gives 0, and nothing is drawn.
            if (width <= 0f || height <= 0f) return
            // The radius shrinks by the inset so the inner curve stays concentric; for example, a
            // radius of 24 with an inset of 4 gives 20. It is clamped at zero.
            drawRoundRect(
                color = color,
                topLeft = Offset(left, top),
                size = Size(width, height),
                cornerRadius = CornerRadius(
                    (radius.x - insetPx).coerceAtLeast(0f),
                    (radius.y - insetPx).coerceAtLeast(0f),
                ),
            )
        }
        is Outline.Rectangle -> {
            val left = insetPx
            val top = insetPx
            val width = size.width - 2f * insetPx
            val height = size.height - 2f * insetPx
            if (width <= 0f || height <= 0f) return
            drawRect(
                color = color,
                topLeft = Offset(left, top),
                size = Size(width, height),
            )
        }
        is Outline.Generic -> {
            // The path is filled as it is, so a nonzero inset has no effect on Generic shapes.
            drawPath(path = outline.path, color = color)
        }
    }
}

/**
 * A Stroke is centered on its geometry, so every rectangle here is shifted by half the stroke
 * width to place the stroke's edge exactly.
 */
private fun DrawScope.drawOutlineStroke(
    outline: Outline,
    color: Color,
    width: Float,
    focusStyle: SettingsControlFocusStyle,
    ringGap: Float,
) {
    val stroke = Stroke(width = width)
    when (outline) {
        is Outline.Rounded -> {
            val radius = outline.roundRect.topLeftCornerRadius
            if (focusStyle == SettingsControlFocusStyle.Detached) {
                // With a gap of 4 and a width of 2, the outset is 5. The rectangle then spans -5
                // to size+5, and the stroke's inner edge lands at -4, exactly the gap outside the
                // bounds. The corner radius grows by the same 5, so 24 becomes 29.
                val outset = ringGap + width / 2f
                drawRoundRect(
                    color = color,
                    topLeft = Offset(-outset, -outset),
                    size = Size(
                        size.width + 2f * outset,
                        size.height + 2f * outset,
                    ),
                    cornerRadius = CornerRadius(
                        radius.x + outset,
                        radius.y + outset,
                    ),
                    style = stroke,
                )
                return
            }
            // For a 100 by 40 control with a width of 2 and no gap, the inset is 1 and the ring is
            // 98 by 38. The stroke then covers 0 to 100 exactly, with its outer edge on the
            // bounds.
            val inset = width / 2f + ringGap
            val ringWidth = size.width - width - 2f * ringGap
            val ringHeight = size.height - width - 2f * ringGap
            // Stops when the stroke and gaps would leave no positive ring size; the control is too
            // small for an inner ring.
            if (ringWidth <= 0f || ringHeight <= 0f) return
            drawRoundRect(
                color = color,
                topLeft = Offset(inset, inset),
                size = Size(ringWidth, ringHeight),
                cornerRadius = CornerRadius(
                    (radius.x - inset).coerceAtLeast(0f),
                    (radius.y - inset).coerceAtLeast(0f),
                ),
                style = stroke,
            )
        }
        is Outline.Rectangle -> {
            // The same outset and inset arithmetic as the rounded branch, without corner radii.
            if (focusStyle == SettingsControlFocusStyle.Detached) {
                val outset = ringGap + width / 2f
                drawRect(
                    color = color,
                    topLeft = Offset(-outset, -outset),
                    size = Size(size.width + 2f * outset, size.height + 2f * outset),
                    style = stroke,
                )
                return
            }
            val inset = width / 2f + ringGap
            val ringWidth = size.width - width - 2f * ringGap
            val ringHeight = size.height - width - 2f * ringGap
            if (ringWidth <= 0f || ringHeight <= 0f) return
            drawRect(
                color = color,
                topLeft = Offset(inset, inset),
                size = Size(ringWidth, ringHeight),
                style = stroke,
            )
        }
        is Outline.Generic -> {
            // Generic paths ignore both focusStyle and the gap. The stroke is centered on the
            // path, so half of it lies outside the shape.
            drawPath(path = outline.path, color = color, style = stroke)
        }
    }
}

/**
 * Settings control focus indicator for circular buttons. Uses [CircleShape]
 * with the attached style and forwards [focusNodeId].
 */
fun Modifier.settingsCircularControlFocusIndicator(focusNodeId: String? = null): Modifier =
    settingsControlFocusIndicator(
        shape = CircleShape,
        focusNodeId = focusNodeId,
        focusStyle = SettingsControlFocusStyle.Attached,
    )
