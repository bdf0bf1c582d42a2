/*
 * Renders a game title clamped to a caller-chosen number of lines, with ellipsis on overflow. The
 * text is aligned to the side away from the cover, and the favourite flag is tinted with the
 * theme's primary colour. ListSlotTitleText only bundles its arguments into a holder and calls
 * Content with the colour, so each argument reaches GameTitleText unchanged.
 */
package com.obnelia.launcher.ui.home.strategies

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.GameTitleText

/**
 * Clamped LIST title with ellipsis overflow; [modifier], [overflowCentre] and [growth] are chained in that order.
 */
private class ListSlotTitleContent(
    private val game: GameTile,
    private val coverOnLeft: Boolean,
    private val modifier: Modifier,
    private val overflowCentre: Modifier,
    private val growth: Modifier,
    private val style: TextStyle,
    private val maxLines: Int,
) {

    @Composable
    fun Content(color: Color) {
        // The modifiers chain with modifier outermost, then overflowCentre, then growth.
        // Reordering them changes which layout and drawing effects wrap which. maxLines is passed
        // through unchecked.
        GameTitleText(
            title = game.title,
            isFavorite = game.isFavorite,
            style = style,
            color = color,
            modifier = modifier
                .then(overflowCentre)
                .then(growth),
            textAlign = listTitleTextAlignment(coverOnLeft),
            maxLines = maxLines,
            overflow = TextOverflow.Ellipsis,
            favoriteTint = MaterialTheme.colorScheme.primary,
        )
    }
}

/** Draws the clamped LIST title through [ListSlotTitleContent]. */
@Composable
internal fun ListSlotTitleText(
    color: Color,
    game: GameTile,
    coverOnLeft: Boolean,
    modifier: Modifier,
    overflowCentre: Modifier,
    growth: Modifier,
    style: TextStyle,
    maxLines: Int,
) {
    ListSlotTitleContent(game, coverOnLeft, modifier, overflowCentre, growth, style, maxLines).Content(color)
}
