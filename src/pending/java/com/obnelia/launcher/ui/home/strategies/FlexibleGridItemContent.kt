/*
 * Renders one cell of a flexible lazy grid: given an index it picks the game, works out selection,
 * launch-hide alpha and a shared row aspect ratio, then hands GridCard a box with the overlay
 * painter and remembered click, long-press, focus and spin actions. All inputs come in through the
 * constructor, so each call depends only on that state and the index.
 */
package com.obnelia.launcher.ui.home.strategies

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.graphicsLayer
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.CoverDecodeSize
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.OverlayMediaPlaybackMode
import com.obnelia.launcher.ui.home.browse.BrowsePipelineHandles
import com.obnelia.launcher.ui.home.effectiveTileAspect
import com.obnelia.launcher.ui.home.gridTitleFontSizeSp
import com.obnelia.launcher.ui.home.resolveOverlayPainter
import com.obnelia.launcher.ui.home.shouldAnimateOverlayMedia

/**
 * Holds the per-grid state and callbacks so one instance can be invoked for every cell; the fields
 * are read on each composition and never changed here.
 */
private class FlexibleGridItemContent(
    private val gamesToRender: List<GameTile>,
    private val gridSelectedIndex: Int,
    private val animatingTileId: String?,
    private val columns: Int,
    private val games: List<GameTile>,
    private val viewStrategy: FlexibleGridViewStrategy,
    private val canInteractWithGames: Boolean,
    private val onLaunchStarted: (GameTile, Rect) -> Unit,
    private val onLaunchGame: (GameTile, LaunchTrigger) -> Unit,
    private val soundManager: SoundManager,
    private val onGameSelectionChanged: (GameTile) -> Unit,
    private val onGameLongPress: (GameTile, Rect, HrLaunchType) -> Unit,
    private val suppressCoverFxFromHoldRepeat: Boolean,
    private val pipeline: BrowsePipelineHandles,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must be valid for gamesToRender, or this lookup throws.
        val game = gamesToRender[index]
        // Selection is by position, not by game id, so a card counts as selected only while it
        // sits at gridSelectedIndex.
        val isSelected = index == gridSelectedIndex
        val isLaunchAnimated = game.id == animatingTileId
        // The tile whose id matches the launching tile is drawn fully transparent, while the
        // others stay opaque.
        val cardAlpha = if (isLaunchAnimated) 0f else 1f

        // Every card in a row uses the narrowest tile aspect found in that row
        val rowStart = (index / columns) * columns
        // Clamping to games.size handles a short last row: with columns = 4, index = 6 and 6
        // games, rowStart is 4 and rowEnd is 6, so only items 4 and 5 are compared.
        val rowEnd = minOf(rowStart + columns, games.size)
        // minOf throws on an empty range, so rowStart must be below games.size for every rendered
        // index.
        val rowAspect = (rowStart until rowEnd).minOf { j -> effectiveTileAspect(games[j]) }

        // The box takes the row's aspect ratio, and clip = false lets the card draw past the box
        // bounds.
        Box(
            modifier = Modifier.aspectRatio(rowAspect).graphicsLayer(clip = false),
            contentAlignment = Alignment.Center,
        ) {
            // The overlay is decoded at grid size, and with ActiveItemOnly it can animate only for
            // the selected card.
            val overlayPainter = resolveOverlayPainter(
                path = game.overlayUri,
                imageCache = viewStrategy.overlayCache,
                requestSize = CoverDecodeSize.Grid,
                playAnimation = shouldAnimateOverlayMedia(
                    playbackMode = OverlayMediaPlaybackMode.ActiveItemOnly,
                    isActiveItem = isSelected,
                ),
            )
            // The outline needs both the config flag and selection.
            val showCardOutline = viewStrategy.config.showCardOutline && isSelected
            // Each action object is kept across recompositions and rebuilt only when one of these
            // keys changes, so it always sees the current selection, interaction flag and
            // callbacks.
            val onCardClick = remember(
                isSelected,
                canInteractWithGames,
                viewStrategy,
                game,
                onLaunchStarted,
                onLaunchGame,
                soundManager,
                onGameSelectionChanged,
                index,
            ) {
                GameCardClickAction(
                    isSelected = isSelected,
                    canInteract = canInteractWithGames,
                    viewStrategy = viewStrategy,
                    game = game,
                    onLaunchGame = onLaunchGame,
                    soundManager = soundManager,
                    onGameSelectionChanged = onGameSelectionChanged,
                    index = index,
                    onLaunchStarted = onLaunchStarted,
                )
            }
            // Rebuilt only when the callback, game or strategy changes.
            val onCardLongPress = remember(onGameLongPress, game, viewStrategy) {
                GameCardLongPressAction(
                    onGameLongPress = onGameLongPress,
                    game = game,
                    viewStrategy = viewStrategy,
                )
            }
            val onCardFocus = remember(viewStrategy, game) {
                GameCardFocusAction(viewStrategy, game)
            }
            // While hold-repeat suppression is on, the active-card cover animation is turned off
            // even if the config enables it.
            val shouldAnimateCoverSpin = !suppressCoverFxFromHoldRepeat
            // Keyed on selection so the spin action is rebuilt whenever this card gains or loses
            // selection.
            val softSpinOnFocusReady = remember(isSelected, viewStrategy) {
                GameCardSpinAction(
                    isSelected = isSelected,
                    viewStrategy = viewStrategy,
                )
            }
            // The corner radius and the label font size both scale from the configured card size.
            val cornerRadius = gridCardCornerRadiusDp(viewStrategy.config.cardSizeDp)
            // The outline width comes from the shared pipeline handles rather than the config.
            GridCard(
                game = game,
                isSelected = isSelected,
                overlayPainter = overlayPainter,
                showCardOutline = showCardOutline,
                isLaunchAnimated = isLaunchAnimated,
                onClick = onCardClick,
                onLongPress = onCardLongPress,
                onFocus = onCardFocus,
                suppressCoverFxFromHoldRepeat = suppressCoverFxFromHoldRepeat,
                onSoftSpinAfterPress = softSpinOnFocusReady,
                cardAlpha = cardAlpha,
                animateActiveCard = viewStrategy.config.animateActiveCard && shouldAnimateCoverSpin,
                cornerRadius = cornerRadius,
                showLabel = viewStrategy.config.titleDisplay.showsLabelOnCard(isSelected),
                labelFontSize = gridTitleFontSizeSp(viewStrategy.config.cardSizeDp),
                outlineWidthPx = pipeline.outlineWidthPx,
            )
        }
    }
}
