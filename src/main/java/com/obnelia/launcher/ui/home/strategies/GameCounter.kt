/*
 * Draws a small position label such as "3 / 10" on the home screen. GameCounter turns a zero-based
 * index into a one-based position capped at total, then passes the formatted string to
 * GameCountText. GameCountText builds the layout modifier and draws the text in the theme's
 * labelSmall style.
 */
package com.obnelia.launcher.ui.home.strategies

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.ui.home.HomeLayoutDefaults

@Composable
fun GameCounter(
    index: Int,
    total: Int,
    modifier: Modifier = Modifier,
    alignment: TextAlign = TextAlign.End,
    horizontalPadding: Dp? = HomeLayoutDefaults.screenHorizontalPadding,
    color: Color = LocalContentColor.current,
    textFillsWidth: Boolean = true
) {
    // A zero or negative total draws nothing, so an empty collection shows no counter.
    if (total <= 0) return
    // Adds one and caps the result at total, so index 9 of 10 shows "10 / 10" and index 12 also
    // shows "10 / 10".
    val boundedIndex = (index + 1).coerceAtMost(total)
    GameCountText(
        text = "$boundedIndex / $total",
        modifier = modifier,
        alignment = alignment,
        horizontalPadding = horizontalPadding,
        color = color,
        textFillsWidth = textFillsWidth
    )
}

@Composable
fun GameCountText(
    text: String,
    modifier: Modifier = Modifier,
    alignment: TextAlign = TextAlign.End,
    horizontalPadding: Dp? = HomeLayoutDefaults.screenHorizontalPadding,
    color: Color = LocalContentColor.current,
    textFillsWidth: Boolean = true
) {
    // The caller's modifier comes first, then the optional fillMaxWidth, then the padding. Because
    // the padding sits inside the full width, End alignment keeps the text that distance from the
    // edge. A null padding adds none.
    val textModifier = modifier
        .then(if (textFillsWidth) Modifier.fillMaxWidth() else Modifier)
        .then(
            if (horizontalPadding != null) Modifier.padding(horizontal = horizontalPadding)
            else Modifier
        )
    Text(
        text = text,
        modifier = textModifier,
        color = color,
        textAlign = alignment,
        style = MaterialTheme.typography.labelSmall
    )
}
