/*
 * Lays out the last-played card's cover and play button in one of three shapes, chosen by the
 * arrangement value. Both pieces are built as composable objects that share the same cardBounds
 * state. The cover slot writes the card's bounds when it is positioned, and the play button reads
 * that state when clicked and hands it to onPlay. A portrait arrangement stacks the two in a
 * Column. A Column arrangement puts the cover in a Row beside column content that receives the
 * button, and every other arrangement lets row content place both.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Dp

/**
 * Implements a composable function type, so an instance can be invoked like any composable lambda;
 * all of its inputs are fixed at construction.
 */
internal class LastPlayedCardContent(
    private val arrangement: LastPlayedCardArrangement,
    private val chipGap: Dp,
    private val laidOut: LastPlayedCardParts,
    private val contentSpacing: Dp,
    private val playHintLabel: String,
    private val isPlayButtonGamepadPressed: Boolean,
    private val buttonPaddingH: Dp,
    private val buttonPaddingV: Dp,
    private val onPlay: (cardBoundsInRoot: Rect) -> Unit,
    private val cardBounds: MutableState<Rect>,
    private val game: GameTile,
    private val coverWidth: Dp,
    private val coverHeight: Dp,
    private val isAnimating: Boolean,
    private val onPositioned: ((Rect) -> Unit)?,
    private val isActive: Boolean,
    private val onSpinRotationChanged: ((() -> Float) -> Unit),
    private val tier: LastPlayedCardTier,
    private val titleMaxLines: Int,
    private val infoSpacing: Dp
) : @Composable () -> Unit {

    @Composable
    override operator fun invoke() {
        // Built on every composition from the current parameters, so the button gets the latest
        // label, press state and padding.
        val playButton = LastPlayedCardPlayButton(
            playHintLabel = playHintLabel,
            isPlayButtonGamepadPressed = isPlayButtonGamepadPressed,
            buttonPaddingH = buttonPaddingH,
            buttonPaddingV = buttonPaddingV,
            chipGap = chipGap,
            laidOut = laidOut,
            onPlay = onPlay,
            cardBounds = cardBounds
        )

        val coverSlot = LastPlayedCardCoverSlot(
            game = game,
            coverWidth = coverWidth,
            coverHeight = coverHeight,
            isAnimating = isAnimating,
            onPositioned = onPositioned,
            isActive = isActive,
            onSpinRotationChanged = onSpinRotationChanged,
            cardBounds = cardBounds
        )

        // Checked before the Row, so the when below never sees Portrait; its else branch covers
        // every arrangement other than Portrait and Column.
        if (arrangement == LastPlayedCardArrangement.Portrait) {
            // Stacked layout for the portrait card: the cover sits above the play button.
            Column(
                modifier = Modifier.padding(
                    horizontal = laidOut.paddingHorizontal,
                    vertical = laidOut.paddingVertical
                ),
                verticalArrangement = Arrangement.spacedBy(chipGap),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                coverSlot()
                playButton()
            }
        } else {
        // The Row gap uses contentSpacing, whereas the portrait stack uses chipGap.
        Row(
            modifier = Modifier.padding(
                horizontal = laidOut.paddingHorizontal,
                vertical = laidOut.paddingVertical
            ),
            horizontalArrangement = Arrangement.spacedBy(contentSpacing),
            verticalAlignment = Alignment.CenterVertically
        ) {
            when (arrangement) {
                // The cover stays a direct Row child; the play button is passed down so the column
                // content decides where it sits.
                LastPlayedCardArrangement.Column -> {
                    coverSlot()
                    LastPlayedColumnContent(
                        game = game,
                        tier = tier,
                        titleMaxLines = titleMaxLines,
                        coverHeight = coverHeight,
                        infoSpacing = infoSpacing,
                        playButton = playButton
                    )
                }

                else -> {
                    LastPlayedRowContent(
                        game = game,
                        tier = tier,
                        titleMaxLines = titleMaxLines,
                        coverSlot = coverSlot,
                        playButton = playButton
                    )
                }
            }
        }
        }
    }
}
