/*
 * Builds and draws a gradient scrim behind titles. A strength level picks a fade shape, and the
 * anchor turns that shape into ordered color stops. The backdrop modifier builds a vertical or
 * horizontal brush from the stops once and paints it during drawing. Helpers map the carousel
 * title position to an anchor, combine the shade alphas and decide whether the shade is shown.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

import com.obnelia.launcher.ui.home.slidelayout.SlideScrimStrength

/**
 * plateauEnd is how far the scrim stays fully opaque from the anchored edge, and fadeEnd is where
 * it reaches transparency, both as fractions of the gradient length.
 */
private fun getTitleReadabilityFade(strength: SlideScrimStrength): TitleReadabilityFade =
    when (strength) {
        SlideScrimStrength.Solid -> TitleReadabilityFade(plateauEnd = 0.2f, fadeEnd = 0.8f)
        SlideScrimStrength.Strong -> TitleReadabilityFade(plateauEnd = 0f, fadeEnd = 0.8f)
        SlideScrimStrength.Medium -> TitleReadabilityFade(plateauEnd = 0f, fadeEnd = 0.7f)
        SlideScrimStrength.Subtle -> TitleReadabilityFade(plateauEnd = 0f, fadeEnd = 0.62f)
    }

fun titleReadabilityGradientStops(
    anchor: TitleReadabilityAnchor,
    strength: SlideScrimStrength,
    scrim: Color = Color.Black,
): List<TitleReadabilityGradientStop> {
    val (plateauEnd, fadeEnd) = getTitleReadabilityFade(strength)
    // Trailing anchors mirror each position as 1 minus the value, so the stops stay in ascending
    // order. For example, Solid at Bottom gives transparent at 0 and 0.2, then scrim at 0.8 and 1.
    return if (anchor.atTrailingEdge) {
        buildList {
            add(TitleReadabilityGradientStop(0f, Color.Transparent))
            add(TitleReadabilityGradientStop(1f - fadeEnd, Color.Transparent))
            // In both branches a zero plateau adds no stop, because that stop would repeat the
            // edge stop at 1 or at 0.
            if (plateauEnd > 0f) add(TitleReadabilityGradientStop(1f - plateauEnd, scrim))
            add(TitleReadabilityGradientStop(1f, scrim))
        }
    } else {
        buildList {
            add(TitleReadabilityGradientStop(0f, scrim))
            if (plateauEnd > 0f) add(TitleReadabilityGradientStop(plateauEnd, scrim))
            add(TitleReadabilityGradientStop(fadeEnd, Color.Transparent))
        }
    }
}

fun carouselTitleReadabilityAnchor(titlePosition: CarouselTitlePosition): TitleReadabilityAnchor =
    when (titlePosition) {
        CarouselTitlePosition.Above -> TitleReadabilityAnchor.Top
        // Hidden titles still get a scrim from the bottom.
        CarouselTitlePosition.Below, CarouselTitlePosition.Hidden -> TitleReadabilityAnchor.Bottom
    }

/**
 * Effective alpha for the title-readability shade: the games-entry and drawer-content alphas
 * multiplied by the collection crossfade alpha (1 when absent). Clamped to [0, 1].
 */
fun titleReadabilityShadeAlpha(
    gamesEntryAlpha: Float,
    drawerContentAlpha: Float,
    collectionGamesAlpha: Float?,
): Float = (
    gamesEntryAlpha *
        drawerContentAlpha *
        (collectionGamesAlpha ?: 1f)
).coerceIn(0f, 1f)

/**
 * Draws a directional gradient scrim behind titles, running from the edge given by [anchor].
 * [alpha] is read inside the draw phase so changing transparency never recomposes.
 *
 * The gradient only paints the scrim ([scrim] fading to transparent); it carries no blur.
 */
fun Modifier.titleReadabilityBackdrop(
    anchor: TitleReadabilityAnchor,
    strength: SlideScrimStrength,
    scrim: Color,
    alpha: () -> Float = { 1f },
): Modifier {
    val stops = titleReadabilityGradientStops(anchor, strength, scrim)
    val colorStops = stops.map { it.position to it.color }.toTypedArray()
    val brush =
        if (anchor.isVertical) {
            Brush.verticalGradient(colorStops = *colorStops)
        } else {
            Brush.horizontalGradient(colorStops = *colorStops)
        }
    return drawBehind {
        // The lambda's result is clamped again because it can return any value; a zero alpha skips
        // drawing entirely.
        val shadeAlpha = alpha().coerceIn(0f, 1f)
        if (shadeAlpha > 0f) {
            drawRect(brush = brush, alpha = shadeAlpha)
        }
    }
}

/**
 * The view mode must match and shading must be on, and then either the games level is active or a
 * games fade is still on screen.
 */
fun titleReadabilityShadeVisible(
    viewModeMatches: Boolean,
    shadingEnabled: Boolean,
    isGamesLevel: Boolean,
    gamesFadeStillVisible: Boolean,
): Boolean = viewModeMatches && shadingEnabled && (isGamesLevel || gamesFadeStillVisible)
