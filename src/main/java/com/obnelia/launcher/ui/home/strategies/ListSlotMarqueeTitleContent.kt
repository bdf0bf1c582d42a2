/*
 * Draws a game's title as one ellipsized line aligned to the side away from the cover. It passes
 * the favourite flag to GameTitleText with the theme's primary colour as the tint. The public
 * composable builds a short-lived holder from its arguments and renders it at once with the given
 * colour.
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

/** Single-line LIST title; [growth] is applied before [marquee]. */
private class ListSlotMarqueeTitleContent(
    private val game: GameTile,
    private val coverOnLeft: Boolean,
    private val growth: Modifier,
    private val marquee: Modifier,
    private val style: TextStyle,
) {

    @Composable
    fun Content(color: Color) {
        // growth.then(marquee) makes growth the outer modifier and marquee the inner one, as the
        // class doc requires. Swapping them changes which modifier wraps the other.
        GameTitleText(
            title = game.title,
            isFavorite = game.isFavorite,
            style = style,
            color = color,
            modifier = growth.then(marquee),
            textAlign = listTitleTextAlignment(coverOnLeft),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            favoriteTint = MaterialTheme.colorScheme.primary,
        )
    }
}

/** Draws the single-line marquee LIST title through [ListSlotMarqueeTitleContent]. */
@Composable
internal fun ListSlotMarqueeTitle(
    color: Color,
    game: GameTile,
    coverOnLeft: Boolean,
    growth: Modifier,
    marquee: Modifier,
    style: TextStyle,
) {
    // The holder is created anew on every recomposition and keeps no state between calls.
    ListSlotMarqueeTitleContent(game, coverOnLeft, growth, marquee, style).Content(color)
}
