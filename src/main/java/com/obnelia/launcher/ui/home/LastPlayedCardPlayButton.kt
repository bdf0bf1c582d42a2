/*
 * Reads the compact flag from the laid-out card parts and wraps onPlay in a no-argument click
 * handler. It then passes both, with the label, press state and padding, to LastPlayedPlayButton.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Dp

/** Play button of the last-played card; passes the current card bounds to [onPlay] on click. */
internal class LastPlayedCardPlayButton(
    private val playHintLabel: String,
    private val isPlayButtonGamepadPressed: Boolean,
    private val buttonPaddingH: Dp,
    private val buttonPaddingV: Dp,
    private val chipGap: Dp,
    private val laidOut: LastPlayedCardParts,
    private val onPlay: (cardBoundsInRoot: Rect) -> Unit,
    private val cardBounds: MutableState<Rect>
) : @Composable () -> Unit {

    @Composable
    override operator fun invoke() {
        val compactPlayButton = laidOut.compactPlayButton

        // Remembered per onPlay. cardBounds.value is read inside the lambda, so a click sends the
        // bounds held at click time: if the cover reports Rect(0, 0, 200, 300) after this
        // composition, that Rect is what onPlay gets.
        val onPlayClick = remember(onPlay) {
            {
                onPlay(cardBounds.value)
                Unit
            }
        }

        LastPlayedPlayButton(
            playHintLabel = playHintLabel,
            isPlayButtonGamepadPressed = isPlayButtonGamepadPressed,
            buttonPaddingH = buttonPaddingH,
            buttonPaddingV = buttonPaddingV,
            chipGap = chipGap,
            compact = compactPlayButton,
            onPlay = onPlayClick
        )
    }
}
