/*
 * Renders the list-view game browser inside a BoxWithConstraints as a lazy column of game rows,
 * with an optional fixed selection plate behind them. The constructor captures the callbacks and
 * state, and invoke runs on each composition. It works out slot geometry and, when titles wrap,
 * the selected title's metrics. It then builds row actions and a camera binding, and hands them to
 * a BrowseFollower that moves listState toward activeIndex. Selection leaves this class through
 * onGameSelected and onGameClicked, while launch and long-press go through companion helpers that
 * ask the strategy for card bounds.
 */
package com.obnelia.launcher.ui.home.strategies

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.browse.BrowseAnchor
import com.obnelia.launcher.ui.home.browse.BrowseCameraBinding
import com.obnelia.launcher.ui.home.browse.playBrowseEdgeBump
import com.obnelia.launcher.ui.home.browse.playBrowseTickIfDue
import com.obnelia.launcher.ui.home.browse.BrowseFollower
import com.obnelia.launcher.ui.home.browse.browseCameraDirectionSign
import com.obnelia.launcher.ui.home.browse.browseStepPitchPx
import com.obnelia.launcher.ui.home.browse.browseKeylineIndex
import com.obnelia.launcher.ui.home.browse.browseCentreKeylineOffsetPx
import com.obnelia.launcher.ui.home.browse.nearestIndexToViewportCentre
import com.obnelia.launcher.ui.home.browse.centreOnFocusErrorPx
import com.obnelia.launcher.ui.home.browse.BrowseMotionProfile
import com.obnelia.launcher.ui.home.browse.BrowseScrollTarget
import com.obnelia.launcher.ui.home.browse.BrowseTeleportUnit

/**
 * activeIndex may fall outside games, so every lookup by it uses getOrNull or clamping rather than
 * plain indexing.
 */
internal class GameListColumnLambda(
    private val strategy: ListViewStrategy,
    private val games: List<GameTile>,
    private val activeIndex: Int,
    private val canLaunchGame: Boolean,
    private val onStartLaunchAnimation: (GameTile, Rect) -> Unit,
    private val onLaunchGame: (GameTile, Boolean) -> Unit,
    private val soundManager: SoundManager,
    private val onGameClicked: (Int) -> Unit,
    private val onGameLongPressed: (GameTile, Rect) -> Unit,
    private val listState: LazyListState,
    private val onGameSelected: (Int) -> Unit,
    private val scrollTarget: BrowseScrollTarget,
    private val density: Density,
    private val coverOnLeft: Boolean,
    private val touchTravellingState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(boxScope: BoxWithConstraintsScope) {
        val containerHeight = boxScope.maxHeight
        val geometry = rememberListSlotGeometry(containerHeight)
        val titleMeasurer = rememberTextMeasurer()
        // Metrics exist only when titleWrap is on, the slot geometry is active and activeIndex
        // names a game; in every other case this is null.
        val selectedMetrics: ListSlotTitleMetrics? =
            if (strategy.titleWrap && geometry.active) {
                games.getOrNull(activeIndex)?.let { tile ->
                    rememberListSlotTitleMetrics(
                        tile.title,
                        tile.isFavorite,
                        boxScope.maxWidth,
                        titleMeasurer
                    )
                }
            } else {
                null
            }
        // With no metrics the extra row height passed is 0f, so the arrival offset then reflects
        // an unwrapped title.
        val arrivalOffsetPx =
            listSlotWrapArrivalOffsetPx(selectedMetrics?.extraRowHeightPx ?: 0f)
        // Within the box, children drawn earlier sit underneath, so emitting the plate before the
        // LazyColumn puts it behind the rows.
        if (geometry.active) {
            ListFixedSlotPlate(
                geometry.rowPitchPx,
                with(boxScope) { Modifier.align(Alignment.Center) },
                selectedMetrics?.plateMinContentHeightPx ?: 0f
            )
        }
        // Marquee and wrapping exclude each other. Because of short-circuiting,
        // rememberSlotMarqueeSettled is only called when wrapping is off and the geometry is
        // active.
        val selectedTitleAnimated =
            !strategy.titleWrap &&
                    geometry.active &&
                    rememberSlotMarqueeSettled(games.getOrNull(activeIndex)?.id)
        // The actions are, in order, launch, click and long-press; a click plays the navigation
        // sound before reporting the index.
        val rowActions =
            ListSlotRowActions(
                { tile ->
                    launchGameTile(canLaunchGame, strategy, onLaunchGame, onStartLaunchAnimation, tile)
                },
                { index ->
                    soundManager.playGameNavigationSound()
                    onGameClicked(index)
                },
                { tile -> longPressGameTile(onGameLongPressed, strategy, tile) }
            )
        // For an empty games list this is -1.
        val largestIndex = games.lastIndex
        // Remembered without keys, so one profile lives for as long as this call site stays in the
        // composition.
        val profile =
            remember {
                BrowseMotionProfile(
                    BrowseAnchor.CentreOnFocus,
                    BrowseTeleportUnit.Items
                )
            }
        val interactionSource = listState.interactionSource
        val listBinding =
            BrowseCameraBinding(
                { direction ->
                    browseCameraDirectionSign(direction, strategy.browseStepProfile())
                },
                { browseStepPitchPx(listState.layoutInfo) },
                null,
                { offsetPx ->
                    val layoutInfo = listState.layoutInfo
                    // The keyline sits at the viewport's centre offset plus offsetPx, so an offset
                    // of 0 picks the item under the viewport centre.
                    browseKeylineIndex(
                        layoutInfo,
                        browseCentreKeylineOffsetPx(
                            layoutInfo.viewportStartOffset,
                            layoutInfo.viewportEndOffset
                        ) + offsetPx
                    )
                },
                { catalogIndex -> onGameSelected(catalogIndex) },
                { soundManager.playBrowseEdgeBump() },
                listSlotContentPositionSteps(listState, geometry),
                { touching -> touchTravellingState.value = touching },
                soundManager::playBrowseTickIfDue
            )
        // The follower gets lambdas for viewport length, centring error, the item nearest the
        // centre, an animated scroll and an instant jump. The jump lands with arrivalOffsetPx so
        // that a wrapped title arrives placed correctly.
        BrowseFollower(
            activeIndex,
            largestIndex,
            scrollTarget,
            profile,
            listState,
            interactionSource,
            { (listState.layoutInfo.viewportEndOffset - listState.layoutInfo.viewportStartOffset).toFloat() },
            { centreOnFocusError(listState, activeIndex, games) },
            { nearestIndexToViewportCentre(listState.layoutInfo) },
            { index -> listState.animateScrollToItem(index) },
            { index -> listState.scrollToItem(index, arrivalOffsetPx) },
            "list",
            listBinding
        )
        // Settle adoption is only composed in fixed-slot mode, where the row resting in the slot
        // becomes the selection.
        if (geometry.active) {
            ListSlotAdoptOnSettle(listState, games.size, activeIndex, onGameSelected)
        }
        // Without slot geometry, each end is padded by half the container minus 28dp, so the first
        // and last rows can reach the middle; a 600dp-high container gets 272dp above and below.
        val contentPadding =
            PaddingValues(
                vertical = if (geometry.active) geometry.contentPaddingDp else containerHeight / 2 - 28.dp
            )
        LazyColumn(
            Modifier.fillMaxSize(),
            listState,
            contentPadding
        ) {
            // Rows are keyed by game id, so their state follows the game when the list changes;
            // ids must be unique, because LazyColumn rejects duplicate keys.
            itemsIndexed(games, key = { _, game -> game.id }) { index, game ->
                ListSlotRow(
                    game = game,
                    index = index,
                    slot = geometry,
                    coverOnLeft = coverOnLeft,
                    marqueeEnabled = selectedTitleAnimated && index == activeIndex,
                    isFocusedRow = index == activeIndex,
                    layoutInfo = { listState.layoutInfo },
                    actions = rowActions,
                )
            }
        }
    }

    companion object {
        /**
         * Does nothing when launching is disabled. If the strategy knows the tile's card bounds,
         * the launch animation starts from them; otherwise the game launches directly with true.
         */
        private fun launchGameTile(
            canLaunchGame: Boolean,
            strategy: ListViewStrategy,
            onLaunchGame: (GameTile, Boolean) -> Unit,
            onStartLaunchAnimation: (GameTile, Rect) -> Unit,
            tile: GameTile,
        ) {
            if (canLaunchGame) {
                val bounds = strategy.cardBoundsFor(tile.id)
                if (bounds != null) {
                    onStartLaunchAnimation(tile, bounds)
                } else {
                    onLaunchGame(tile, true)
                }
            }
        }

        private fun longPressGameTile(
            onGameLongPressed: (GameTile, Rect) -> Unit,
            strategy: ListViewStrategy,
            tile: GameTile,
        ) {
            // When the strategy has no flip-source bounds for the tile, Rect.Zero is passed in
            // their place.
            onGameLongPressed(tile, strategy.flipSourceBoundsFor(tile.id) ?: Rect.Zero)
        }

        /**
         * activeIndex is clamped into the games range before measuring; with 10 games, an
         * activeIndex of 12 is measured as index 9.
         */
        private fun centreOnFocusError(
            listState: LazyListState,
            activeIndex: Int,
            games: List<GameTile>,
        ): Float? =
            centreOnFocusErrorPx(listState.layoutInfo, activeIndex.coerceIn(0, games.lastIndex))
    }
}
