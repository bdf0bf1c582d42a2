package com.obnelia.launcher.ui.home.strategies

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.runtime.Composable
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
 * One cell of the flexible grid: the game at [index] as a [GridCard], in a box of the narrowest
 * tile aspect of its row so a row's cards line up. A tap on the active card launches it (through
 * the launch animation when its bounds are known); a tap elsewhere selects; a long press opens the
 * game's details from the card's bounds. The card of the game being launched is drawn transparent.
 */
@Composable
internal fun GridItem(
    index: Int,
    games: List<GameTile>,
    activeIndex: Int,
    animatingGameId: String?,
    columnsCount: Int,
    strategy: FlexibleGridViewStrategy,
    canLaunchGame: Boolean,
    onStartLaunchAnimation: (GameTile, Rect) -> Unit,
    onLaunchGame: (GameTile, Boolean) -> Unit,
    soundManager: SoundManager,
    onGameClicked: (Int) -> Unit,
    onGameLongPressed: (GameTile, Rect) -> Unit,
    suspendCoverSpin: Boolean,
    browsePipeline: BrowsePipelineHandles,
) {
    val game = games[index]
    val isActive = index == activeIndex
    val columns = columnsCount.coerceAtLeast(1)
    val rowStart = index / columns * columns
    val rowEnd = minOf(rowStart + columns, games.size)
    val rowAspect = (rowStart until rowEnd).minOf { games[it].effectiveTileAspect() }
    val config = strategy.config
    Box(
        modifier = Modifier.aspectRatio(rowAspect).graphicsLayer(clip = false),
        contentAlignment = Alignment.Center,
    ) {
        val overlayPainter = resolveOverlayPainter(
            overlayUri = game.overlayUri,
            cache = strategy.overlayCache,
            targetSize = CoverDecodeSize.Grid,
            animate = shouldAnimateOverlayMedia(
                playbackMode = OverlayMediaPlaybackMode.ActiveItemOnly,
                isActive = isActive,
            ),
        )
        GridCard(
            tile = game,
            isActiveTile = isActive,
            overlayPainter = overlayPainter,
            itemAnimating = isActive && config.animateActiveCard && !suspendCoverSpin,
            suppressSelectionHighlight = false,
            onTileClick = {
                if (isActive && canLaunchGame) {
                    val bounds = strategy.cardBoundsFor(game.id)
                    if (bounds != null) onStartLaunchAnimation(game, bounds) else onLaunchGame(game, true)
                } else {
                    soundManager.playGameNavigationSound()
                    onGameClicked(index)
                }
            },
            onTileLongPress = { onGameLongPressed(game, strategy.cardBoundsFor(game.id) ?: Rect.Zero) },
            onTileBoundsChanged = { coordinates -> strategy.rememberCardCoordinates(game.id, coordinates) },
            pinSelectionChrome = false,
            onSpinGetterUpdated = { getter -> if (isActive) strategy.activeCardSpinRotation = getter },
            tileAlpha = if (game.id == animatingGameId) 0f else 1f,
            gridRomBrowseFocused = canLaunchGame,
            gridCornerRadiusDp = gridCardCornerRadiusDp(config.cardSizeDp),
            showMetadataPane = config.titleDisplay.showsLabelOnCard(isActive),
            gridTitleFontSizeSp = gridTitleFontSizeSp(config.cardSizeDp),
            tileBorderStrokeDp = browsePipeline.outlineWidthPx,
        )
    }
}
