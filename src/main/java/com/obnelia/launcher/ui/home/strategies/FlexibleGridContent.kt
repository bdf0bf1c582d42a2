/*
 * Lays out the flexible grid home view as one full-size row: an optional detail pane, then a lazy
 * grid of game tiles, then an optional detail pane on the other side. A pane appears only when the
 * pane mode names its side and a detail game is given. The pane takes weight 0.39999998 and the
 * grid column 0.6 whenever the mode reports itself visible; otherwise the grid fills the width.
 * Every tile is drawn by GridItem, which receives the selection, launch, click, long-press, sound
 * and pipeline arguments unchanged. Both pane slots read the same strategy overlay cache, pane
 * layers and settle state.
 */
package com.obnelia.launcher.ui.home.strategies

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.GridDetailPaneMode
import com.obnelia.launcher.ui.home.HomeLayoutDefaults
import com.obnelia.launcher.ui.home.browse.BrowseMediaSettle
import com.obnelia.launcher.ui.home.browse.BrowsePipelineHandles
import com.obnelia.launcher.ui.home.browse.paneTravelAlpha
import com.obnelia.launcher.ui.home.panemedia.PaneMediaLayers

// Main content layout: a row with the flexible grid and an optional detail pane on its left or right.
@Composable
internal fun FlexibleGridContent(
    modifier: Modifier,
    detailPaneMode: GridDetailPaneMode,
    detailGame: GameTile?,
    strategy: FlexibleGridViewStrategy,
    suspendCoverSpin: Boolean,
    paneLayers: PaneMediaLayers,
    settle: BrowseMediaSettle,
    splitInnerGap: Dp,
    topPaddingDp: Dp,
    bottomPaddingDp: Dp,
    paneAlpha: State<Float>,
    cardSizeDp: Dp,
    itemSpacing: Dp,
    overlayBottomInsetDp: Dp,
    gridState: LazyGridState,
    games: List<GameTile>,
    activeIndex: Int,
    animatingGameId: String?,
    columnsCount: Int,
    canLaunchGame: Boolean,
    onStartLaunchAnimation: (GameTile, Rect) -> Unit,
    onLaunchGame: (GameTile, Boolean) -> Unit,
    soundManager: SoundManager,
    onGameClicked: (Int) -> Unit,
    onGameLongPressed: (GameTile, Rect) -> Unit,
    browsePipeline: BrowsePipelineHandles,
) {
    // Layers along the row, column and grid set clip = false, so tile content drawn past a
    // container's bounds is not cut off at that container's edge.
    Row(
        modifier = modifier
            .fillMaxSize()
            .graphicsLayer(clip = false),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Left pane
        if (detailPaneMode == GridDetailPaneMode.Left && detailGame != null) {
            // The left pane gets the screen padding on its outer edge and splitInnerGap on the
            // edge facing the grid. It reports focus only while settle is not travelling, shows
            // overlays only while cover spin is not suspended, and fades through paneTravelAlpha
            // using the shared paneAlpha state.
            GridDetailPaneSlot(
                tile = detailGame,
                overlayCache = strategy.overlayCache,
                overlaysEnabled = !suspendCoverSpin,
                layers = paneLayers,
                paneHasFocus = !settle.travelling,
                revealedHideOnSelection = strategy.config.metadataFields,
                padStartDp = HomeLayoutDefaults.screenHorizontalPadding,
                padEndDp = splitInnerGap,
                paddingTopDp = topPaddingDp,
                paddingBottomDp = bottomPaddingDp,
                modifier = Modifier.weight(0.39999998f).paneTravelAlpha(paneAlpha),
            )
        }

        // Middle grid column
        Column(
            modifier = Modifier
                .then(if (detailPaneMode.isVisible) Modifier.weight(0.6f) else Modifier.fillMaxWidth())
                .fillMaxHeight()
                .graphicsLayer(clip = false),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Adaptive cells fit as many columns of at least cardSizeDp as the width allows. The
            // bottom padding adds 16dp below any positive overlay inset, so a 48dp inset gives
            // 64dp. A zero or negative inset gives 16dp.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(cardSizeDp),
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .graphicsLayer(clip = false),
                state = gridState,
                contentPadding = PaddingValues(
                    start = HomeLayoutDefaults.screenHorizontalPadding,
                    top = topPaddingDp,
                    end = HomeLayoutDefaults.screenHorizontalPadding,
                    bottom = if (overlayBottomInsetDp > 0.dp) overlayBottomInsetDp + 16.dp else 16.dp
                ),
                verticalArrangement = Arrangement.spacedBy(itemSpacing),
                horizontalArrangement = Arrangement.spacedBy(itemSpacing)
            ) {
                // Items are keyed by game id, so scroll position and per-item state follow a game
                // when the list changes order. Lazy grids require unique keys, so two games
                // sharing an id make the grid throw. GridItem receives the whole list plus an
                // index rather than a single tile.
                items(
                    count = games.size,
                    key = { games[it].id }
                ) { index ->
                    GridItem(
                        index = index,
                        games = games,
                        activeIndex = activeIndex,
                        animatingGameId = animatingGameId,
                        columnsCount = columnsCount,
                        strategy = strategy,
                        canLaunchGame = canLaunchGame,
                        onStartLaunchAnimation = onStartLaunchAnimation,
                        onLaunchGame = onLaunchGame,
                        soundManager = soundManager,
                        onGameClicked = onGameClicked,
                        onGameLongPressed = onGameLongPressed,
                        suspendCoverSpin = suspendCoverSpin,
                        browsePipeline = browsePipeline
                    )
                }
            }
        }

        // Right pane
        if (detailPaneMode == GridDetailPaneMode.Right && detailGame != null) {
            // Mirrors the left pane slot with the paddings swapped: splitInnerGap faces the grid,
            // and the screen padding sits on the outer right edge.
            GridDetailPaneSlot(
                tile = detailGame,
                overlayCache = strategy.overlayCache,
                overlaysEnabled = !suspendCoverSpin,
                layers = paneLayers,
                paneHasFocus = !settle.travelling,
                revealedHideOnSelection = strategy.config.metadataFields,
                padStartDp = splitInnerGap,
                padEndDp = HomeLayoutDefaults.screenHorizontalPadding,
                paddingTopDp = topPaddingDp,
                paddingBottomDp = bottomPaddingDp,
                modifier = Modifier.weight(0.39999998f).paneTravelAlpha(paneAlpha),
            )
        }
    }
}
