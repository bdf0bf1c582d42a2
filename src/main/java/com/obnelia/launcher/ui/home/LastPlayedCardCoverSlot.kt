/*
 * Wraps LastPlayedCoverSlot so that its positioning report also fills the shared cardBounds state,
 * which the play button reads when clicked. The caller's onPositioned, if set, still receives the
 * same Rect.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Dp

/**
 * Cover slot for the card's leading edge.
 *
 * Stores the reported bounds as the card bounds before forwarding them to [onPositioned].
 */
internal class LastPlayedCardCoverSlot(
    private val game: GameTile,
    private val coverWidth: Dp,
    private val coverHeight: Dp,
    private val isAnimating: Boolean,
    private val onPositioned: ((Rect) -> Unit)?,
    private val isActive: Boolean,
    private val onSpinRotationChanged: ((() -> Float) -> Unit),
    private val cardBounds: MutableState<Rect>
) : @Composable () -> Unit {

    @Composable
    override operator fun invoke() {
        // Keyed on onPositioned, so the same lambda is reused across recompositions until that
        // callback changes.
        val onCardPositioned: (Rect) -> Unit = remember(onPositioned) {
            { rect: Rect ->
                cardBounds.value = rect
                // When onPositioned is null, the bounds are only recorded.
                onPositioned?.invoke(rect)
            }
        }

        LastPlayedCoverSlot(
            game = game,
            coverWidth = coverWidth,
            coverHeight = coverHeight,
            isAnimating = isAnimating,
            onPositioned = onCardPositioned,
            isActive = isActive,
            onSpinRotationChanged = onSpinRotationChanged
        )
    }
}
