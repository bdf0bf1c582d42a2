/*
 * Shows a centered one-line label that ends in an ellipsis, and turns it into a scrolling marquee
 * once a layout pass reports that it overflows its full-width box.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

/**
 * Single-line text with ellipsis; when [marquee] is on and the label doesn't fit, it scrolls.
 * Overflow is only measured while the label isn't scrolling.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun MarqueeLabel(
    text: String,
    style: TextStyle,
    marquee: Boolean,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
) {
    // Keyed on text, so a new string resets this to false: it is drawn with an ellipsis and
    // measured again before it may scroll.
    var overflows by remember(text) { mutableStateOf(false) }
    // Scroll only once the label actually overflows.
    val scroll = marquee && overflows
    // Freezing the flag while scrolling stops the marquee's own layout from feeding back into the
    // choice that started it; clipToBounds keeps the moving text inside the label.
    Text(
        text = text,
        style = style,
        color = color,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        onTextLayout = { result -> if (!scroll) overflows = result.hasVisualOverflow },
        modifier = modifier
            .fillMaxWidth()
            .clipToBounds()
            .then(if (scroll) Modifier.basicMarquee() else Modifier),
    )
}
