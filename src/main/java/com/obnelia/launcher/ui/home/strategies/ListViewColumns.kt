package com.obnelia.launcher.ui.home.strategies

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Density
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.ListLayoutConfig
import com.obnelia.launcher.ui.home.ListPaneWidth
import com.obnelia.launcher.ui.home.browse.BrowseScrollTarget
import com.obnelia.launcher.ui.home.browse.BrowseWheelScrollState

/** The split of the List row between the names column and the media pane. */
internal fun effectiveListPaneWidth(config: ListLayoutConfig): ListPaneWidth = config.paneWidth

/**
 * The List view's names column: the curved logo wheel when the view shows logos, otherwise the
 * slotted title list. A touch drag that travels the list is reported through [paneFadeIn], so the
 * media pane fades while the names move under the finger.
 */
@Composable
internal fun ListGameListColumn(
    isLogoWheel: Boolean,
    games: List<GameTile>,
    activeIndex: Int,
    coverOnLeft: Boolean,
    wheelScrollState: BrowseWheelScrollState?,
    scrollTarget: BrowseScrollTarget,
    isInteractive: Boolean,
    soundManager: SoundManager,
    strategy: ListViewStrategy,
    onGameSelected: (Int) -> Unit,
    onGameClicked: (Int) -> Unit,
    onGameLongPressed: (GameTile, Rect) -> Unit,
    onLaunchGame: (GameTile, Boolean) -> Unit,
    onStartLaunchAnimation: (GameTile, Rect) -> Unit,
    rowScope: RowScope,
    paneWidth: ListPaneWidth,
    paneFadeIn: MutableState<Boolean>,
    listState: LazyListState,
    logoDensity: Density,
) {
    val touchTravelling = remember { mutableStateOf(false) }
    val travelling = touchTravelling.value
    SideEffect { paneFadeIn.value = travelling }
    val modifier = with(rowScope) { Modifier.weight(paneWidth.namesWeight) }.fillMaxHeight()
    if (isLogoWheel && wheelScrollState != null) {
        ListLogoWheelPane(
            games = games,
            activeIndex = activeIndex,
            anchorLeft = !coverOnLeft,
            wheel = wheelScrollState,
            scrollTarget = scrollTarget,
            canLaunch = isInteractive,
            soundManager = soundManager,
            cardBoundsFor = strategy::cardBoundsFor,
            // A card that may not act as the flip source hands an empty rect, so the flip starts in place.
            flipSourceBoundsFor = { id -> strategy.flipSourceBoundsFor(id) ?: Rect.Zero },
            onGameSelected = onGameSelected,
            onGameClicked = onGameClicked,
            onGameLongPressed = onGameLongPressed,
            onLaunchGame = onLaunchGame,
            onStartLaunchAnimation = onStartLaunchAnimation,
            onTouchTravellingChanged = { touchTravelling.value = it },
            modifier = modifier,
        )
        return
    }
    BoxWithConstraints(modifier = modifier) {
        GameListColumnLambda(
            strategy = strategy,
            games = games,
            activeIndex = activeIndex,
            canLaunchGame = isInteractive,
            onStartLaunchAnimation = onStartLaunchAnimation,
            onLaunchGame = onLaunchGame,
            soundManager = soundManager,
            onGameClicked = onGameClicked,
            onGameLongPressed = onGameLongPressed,
            listState = listState,
            onGameSelected = onGameSelected,
            scrollTarget = scrollTarget,
            density = logoDensity,
            coverOnLeft = coverOnLeft,
            touchTravellingState = touchTravelling,
        )(this)
    }
}

/** The List view's media pane, reporting its card bounds, corner radius and spin to [strategy]. */
@Composable
internal fun ListCoverColumn(
    state: ListPaneColumnState,
    strategy: ListViewStrategy,
    rowScope: RowScope,
    paneWidth: ListPaneWidth,
) {
    val callbacks = remember(strategy) {
        ListPaneColumnCallbacks(
            onCardCoordinates = strategy::rememberCardCoordinates,
            onCoverCornerRadiusDp = { radius -> strategy.activeCardCornerRadiusDp = radius },
            onSpinRotationChanged = { rotation -> strategy.activeCardSpinRotation = rotation },
        )
    }
    ListPaneColumn(
        state = state,
        callbacks = callbacks,
        overlayCache = strategy.overlayCache,
        modifier = with(rowScope) { Modifier.weight(paneWidth.paneWeight) }.fillMaxHeight(),
    )
}
