/*
 * Composables for the launcher home screen: the games area, the platform browser, the top bar and
 * an empty-state message. HomeGamesContent clamps the active game index, reports any correction
 * through onGameFocused, and hands drawing to a GameViewStrategy keyed by platform. When there are
 * no games it shows nothing while a platform loads, and otherwise shows an EmptyState.
 * HomePlatformBrowserContent picks the slide or grid browser from viewMode and forwards its
 * arguments and callbacks to it. HomeTopBar stacks the status bar and platform nav bar in portrait
 * and puts them in one row in landscape; state arrives through parameters and leaves through
 * callbacks.
 */
package com.obnelia.launcher.ui.home

import android.content.res.Configuration
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.managers.PlatformNavigationDirection
import com.obnelia.launcher.ui.home.reorder.PlatformGridReorderHandle
import com.obnelia.launcher.ui.home.strategies.GameViewStrategy
import com.obnelia.launcher.ui.theme.TimeFormat

/**
 * Shows the games of the active platform through the given strategy, or an empty state when there are none.
 */
@Composable
fun HomeGamesContent(
    contentState: HomeContentUiState,
    viewSettings: HomeViewSettings,
    actions: HomeActions,
    strategy: GameViewStrategy,
    onGameFocused: (Int) -> Unit,
    isFocused: Boolean,
    isLaunchAnimating: Boolean,
    onLaunchGame: (GameTile, Boolean) -> Unit,
    onStartLaunchAnimation: (GameTile, Rect) -> Unit,
    modifier: Modifier = Modifier,
    onBackPressed: (() -> Unit)? = null,
    onSwipeNext: () -> Unit = {},
    onSwipePrevious: () -> Unit = {},
) {
    // A left swipe is mapped to the next platform and a right swipe to the previous one; the local
    // names carry that mapping into the modifier call below.
    val onPlatformSwipeLeft = onSwipeNext
    val onPlatformSwipeRight = onSwipePrevious
    // Swiping is enabled only when there are at least two platforms, because with zero or one
    // there is no other platform to move to.
    val swipeModifier = Modifier.gamePlatformSwipeNavigation(
        enabled = contentState.platforms.size > 1,
        onPreviousPlatform = onPlatformSwipeRight,
        onNextPlatform = onPlatformSwipeLeft,
    )

    // The swipe modifier is chained after the caller's modifier and fillMaxSize, so the gesture
    // covers the whole box, including the loading and empty-state branches.
    Box(modifier = modifier.fillMaxSize().then(swipeModifier)) {
        if (contentState.games.isNotEmpty()) {
            // Clamping is safe only because this branch requires a non-empty list, so lastIndex is
            // at least 0. For example, activeGameIndex 7 with 5 games gives 4, and -1 gives 0.
            val focusedIndex = contentState.activeGameIndex.coerceIn(
                minimumValue = 0,
                maximumValue = contentState.games.lastIndex,
            )

            // Report the clamped index back when it differs from the active one
            LaunchedEffect(
                focusedIndex,
                contentState.activeGameIndex,
                contentState.games.size,
            ) {
                // The index is reported only when clamping changed it, for example 7 becoming 4,
                // so the state holder's index catches up. Once the index is in range nothing is
                // sent, which keeps the effect from echoing the same index back. Using the game
                // count as a key re-runs the check when the list shrinks.
                if (contentState.games.isNotEmpty() && focusedIndex != contentState.activeGameIndex) {
                    onGameFocused(focusedIndex)
                }
            }

            // Keyed by platform so the view strategy's state is recreated on platform switch
            key(contentState.activePlatformId ?: "no_platform") {
                // Both focus callbacks go to onGameFocused, and the strategy is interactive only
                // while this area has focus. The clamped index is passed rather than the raw
                // active index, so the strategy never receives an index outside the list.
                strategy.Content(
                    games = contentState.games,
                    focusedIndex = focusedIndex,
                    scrollTarget = contentState.scrollTarget,
                    animatingGameId = contentState.animatingGameId,
                    onFocusChanged = onGameFocused,
                    onGameFocusRequested = { index -> onGameFocused(index) },
                    onGameLongPress = actions.onGameLongPress,
                    isInteractive = isFocused,
                    isLaunchAnimating = isLaunchAnimating,
                    onLaunchGame = onLaunchGame,
                    onStartLaunchAnimation = onStartLaunchAnimation,
                    modifier = Modifier.fillMaxSize(),
                    onBackPressed = onBackPressed,
                    totalGameCount = contentState.totalGameCount,
                    overlayBottomInsetDp = viewSettings.overlayBottomInsetDp,
                    overlayTopInsetDp = viewSettings.overlayTopInsetDp,
                )
            }
        } else if (contentState.isPlatformLoading) {
            // Show nothing while the platform loads
        } else {
            // With no platforms at all the no-platforms texts are shown. With platforms but an
            // empty game list (and no platform loading) the no-ROMs texts are shown instead.
            val title = if (contentState.platforms.isEmpty()) {
                stringResource(R.string.home_no_platforms_title)
            } else {
                stringResource(R.string.home_no_roms_title)
            }
            val message = if (contentState.platforms.isEmpty()) {
                stringResource(R.string.home_no_platforms_message)
            } else {
                stringResource(R.string.home_no_roms_message)
            }
            EmptyState(
                title = title,
                message = message,
                modifier = Modifier
                    .align(Alignment.Center)
                    .fillMaxWidth()
                    .padding(horizontal = HomeLayoutDefaults.screenHorizontalPadding),
            )
        }
    }
}

/**
 * Forwards its state to one of two browsers chosen by viewMode and does no logic of its own beyond
 * routing callbacks. Caller and callee parameter names often differ, so trace each argument in the
 * call below to see which parameter it actually reaches before changing either side.
 */
@Composable
fun HomePlatformBrowserContent(
    contentState: HomeContentUiState,
    isInteractive: Boolean = false,
    isAnimating: Boolean = false,
    onDisplayIndexChanged: (Int) -> Unit,
    onPlatformSelected: (Int, PlatformNavigationDirection) -> Unit,
    onEnterPlatform: (Int) -> Unit,
    onPlatformBoundsChanged: (Int, Rect?) -> Unit = { _, _ -> },
    reorderHandle: PlatformGridReorderHandle = PlatformGridReorderHandle.Disabled,
    onReorderEnd: () -> Unit = {},
    onGameFocusChanged: (GameTile, Boolean) -> Unit = { _, _ -> },
    onGameBoundsChanged: (GameTile, Rect) -> Unit = { _, _ -> },
    onPlatformRectChanged: (Rect) -> Unit = {},
    onScrollProgressChanged: ((() -> Float)?) -> Unit = {},
    onReorderModeChanged: (Boolean) -> Unit = {},
    focusedGameId: String? = null,
    modifier: Modifier = Modifier,
    slideAlpha: State<Float>? = null,
    isReorderDisabled: Boolean = false,
    gamesByPlatform: Map<String, List<GameTile>> = emptyMap(),
    lastGameByPlatform: Map<String, GameTile> = emptyMap(),
    isDetailsVisible: Boolean = false,
    scrollAnchorId: String? = null,
    animatingPlatformId: String? = null,
    isHighlighted: Boolean = false,
    cardForeground: PlatformCardForeground = PlatformCardForeground.Logo,
    showGameCover: Boolean = true,
    isFocusLocked: Boolean = false,
    showPlatformTitles: Boolean = true,
    showGameCount: Boolean = true,
    gridCardForeground: PlatformCardForeground = PlatformCardForeground.Logo,
    viewMode: PlatformBrowserViewMode = PlatformBrowserViewMode.Slides,
    gridConfig: PlatformBrowserGridConfig = PlatformBrowserGridConfig(),
    headerHeight: Float = 0f,
    footerHeight: Float = 0f,
    isSelectionEnabled: Boolean = false,
    isCompact: Boolean = false,
    isOverlayVisible: Boolean = false,
    onContentRectChanged: (Rect?) -> Unit = {},
    onCardFrameChanged: (PlatformCardFrameSnapshot?) -> Unit = {},
) {
    Box(modifier = modifier.fillMaxSize()) {
        when (viewMode) {
            PlatformBrowserViewMode.Slides -> {
                // In slide mode a platform change first calls onPlatformSelected with the slide
                // direction and then onDisplayIndexChanged with the same index. The slide browser
                // also receives onDisplayIndexChanged directly, so it can report display index
                // changes on its own. Reading slideAlpha inside graphicsLayer defers that state
                // read to the layer phase, so alpha animation redraws the slides without
                // recomposing this function.
                PlatformBrowserContent(
                    platforms = contentState.platforms,
                    activePlatformIndex = contentState.activePlatformIndex,
                    gameTilesByPlatform = gamesByPlatform,
                    selectedTilesByPlatform = lastGameByPlatform,
                    isScrolling = isDetailsVisible,
                    coverUri = scrollAnchorId,
                    onPlatformIndexChanged = { index, direction ->
                        onPlatformSelected(index, direction)
                        onDisplayIndexChanged(index)
                    },
                    onEnterPlatform = onEnterPlatform,
                    onSlideBoundsChanged = onPlatformBoundsChanged,
                    onTileFocused = onGameFocusChanged,
                    onTileBounds = onGameBoundsChanged,
                    onPlatformBounds = onPlatformRectChanged,
                    onProgressProvider = onScrollProgressChanged,
                    onTransitioningChanged = onReorderModeChanged,
                    selectedBackgroundUri = focusedGameId,
                    onDisplayIndexChanged = onDisplayIndexChanged,
                    globalPlatformBackgroundUri = animatingPlatformId,
                    useGlobalBackgroundForAll = isHighlighted,
                    foreground = cardForeground,
                    animateStatic = showGameCover,
                    showButtonHints = isFocusLocked,
                    showBackground = showPlatformTitles,
                    isEnteringPlatform = isInteractive,
                    isExiting = isAnimating,
                    onAnimationComplete = onReorderEnd,
                    isPassive = isReorderDisabled,
                    isLoading = isSelectionEnabled,
                    modifier = Modifier
                        .fillMaxSize()
                        .then(
                            if (slideAlpha != null) Modifier.graphicsLayer { alpha = slideAlpha.value } else Modifier
                        ),
                )
            }
            // In grid mode the order is reversed: onDisplayIndexChanged runs first, then
            // onPlatformSelected with PlatformNavigationDirection.None. When isReorderDisabled is
            // true, the reorder handle is replaced by Disabled and the grid is also marked
            // passive. The alpha State object itself is passed down, so the grid decides where to
            // read it.
            PlatformBrowserViewMode.Grid -> {
                PlatformBrowserGridContent(
                    platforms = contentState.platforms,
                    activePlatformIndex = contentState.activePlatformIndex,
                    onPlatformIndexChanged = { index ->
                        onDisplayIndexChanged(index)
                        onPlatformSelected(index, PlatformNavigationDirection.None)
                    },
                    onEnterPlatform = onEnterPlatform,
                    reorderHandle = if (isReorderDisabled) PlatformGridReorderHandle.Disabled else reorderHandle,
                    onPlatformFocused = onDisplayIndexChanged,
                    selectedLabel = animatingPlatformId,
                    showLabels = isHighlighted,
                    isFocused = showGameCount,
                    foreground = gridCardForeground,
                    config = gridConfig,
                    isEntering = isInteractive,
                    isExiting = isAnimating,
                    onAnimationComplete = onReorderEnd,
                    isPassive = isReorderDisabled,
                    bottomInsetDp = headerHeight,
                    topInsetDp = footerHeight,
                    showHeader = isSelectionEnabled,
                    showFooter = isCompact,
                    showHint = isOverlayVisible,
                    onCardBoundsChanged = onContentRectChanged,
                    onCardSnapshot = onCardFrameChanged,
                    alphaState = slideAlpha,
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
    }
}

/**
 * Renders nothing when there are no platforms or when both the nav bar and the status bar are
 * hidden. Otherwise the layout follows the current orientation, and PlatformNavBar is told to
 * limit its width whenever the status bar is shown beside it.
 */
@Composable
fun HomeTopBar(
    platforms: List<PlatformWithDetails>,
    selectedIndex: Int,
    onPlatformSelected: (Int) -> Unit,
    isLeftNavEnabled: Boolean,
    isRightNavEnabled: Boolean,
    leftHintLabel: String,
    rightHintLabel: String,
    showPlatformNavBar: Boolean = true,
    showStatusBar: Boolean = true,
    format: TimeFormat = TimeFormat.System,
    modifier: Modifier = Modifier,
) {
    if (platforms.isNotEmpty() && (showPlatformNavBar || showStatusBar)) {
        // Reading LocalConfiguration makes this composable recompose when the orientation changes,
        // so the layout switches between portrait and landscape without outside help.
        val configuration = LocalConfiguration.current
        val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT

        if (isPortrait) {
            // Portrait: Stack vertically with status bar on top
            Column(
                modifier = modifier
                    .fillMaxWidth()
                    .padding(
                        start = HomeLayoutDefaults.screenHorizontalPadding,
                        top = 12.dp,
                        end = HomeLayoutDefaults.screenHorizontalPadding,
                    ),
            ) {
                // In portrait the status bar sits on its own full-width line, pinned to the end
                // edge.
                if (showStatusBar) {
                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
                        StatusBar(format = format)
                    }
                }
                // The 12dp gap is added only when both bars are present; with a single bar there
                // is nothing to separate.
                if (showStatusBar && showPlatformNavBar) {
                    Spacer(modifier = Modifier.height(12.dp))
                }
                if (showPlatformNavBar) {
                    // In portrait the nav bar fills the width under the status bar and receives
                    // the same selection, L1/R1 state and hint labels as in landscape.
                    PlatformNavBar(
                        platforms = platforms,
                        activeIndex = selectedIndex,
                        onSelect = onPlatformSelected,
                        modifier = Modifier.fillMaxWidth(),
                        isL1Pressed = isLeftNavEnabled,
                        isR1Pressed = isRightNavEnabled,
                        leftHintLabel = leftHintLabel,
                        rightHintLabel = rightHintLabel,
                        limitWidth = showStatusBar,
                    )
                }
            }
        } else {
            // Landscape: single row with the nav bar taking the remaining width
            Row(
                modifier = modifier
                    .fillMaxWidth()
                    .heightIn(min = HomeLayoutDefaults.topBarMinHeight)
                    .padding(
                        horizontal = HomeLayoutDefaults.screenHorizontalPadding,
                        vertical = HomeLayoutDefaults.topBarVerticalPadding,
                    ),
                horizontalArrangement = if (showStatusBar) Arrangement.SpaceBetween else Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f, fill = false) lets the nav bar use at most the space left after the
                // status bar while staying narrower when its content is small. SpaceBetween then
                // pushes the status bar to the end edge.
                if (showPlatformNavBar) {
                    PlatformNavBar(
                        platforms = platforms,
                        activeIndex = selectedIndex,
                        onSelect = onPlatformSelected,
                        modifier = Modifier.weight(1f, fill = false),
                        isL1Pressed = isLeftNavEnabled,
                        isR1Pressed = isRightNavEnabled,
                        leftHintLabel = leftHintLabel,
                        rightHintLabel = rightHintLabel,
                        limitWidth = showStatusBar,
                    )
                } else {
                    // Without a nav bar, this weighted spacer takes the free width so the status
                    // bar still lands at the end edge.
                    Spacer(modifier = Modifier.weight(1f))
                }
                // The horizontal padding is converted to pixels because the slide offset lambdas
                // work in pixels. The bar starts and ends one full width plus that padding to the
                // right, for example 224px for a 200px-wide bar with 24px padding, so it slides in
                // from past the padded screen edge rather than from inside it.
                val density = LocalDensity.current
                val statusBarEndPaddingPx = with(density) {
                    HomeLayoutDefaults.screenHorizontalPadding.roundToPx()
                }
                // Non-scoped variant, called by its full name so the RowScope overload is not picked
                androidx.compose.animation.AnimatedVisibility(
                    visible = showStatusBar,
                    enter = slideInHorizontally(
                        initialOffsetX = { fullWidth -> fullWidth + statusBarEndPaddingPx },
                    )
                        .plus(expandHorizontally(expandFrom = Alignment.End, clip = false))
                        .plus(fadeIn()),
                    exit = slideOutHorizontally(
                        targetOffsetX = { fullWidth -> fullWidth + statusBarEndPaddingPx },
                    )
                        .plus(shrinkHorizontally(shrinkTowards = Alignment.End, clip = false))
                        .plus(fadeOut()),
                ) {
                    // The 12dp start padding separates the status bar from the nav bar and is
                    // dropped when the nav bar is hidden, so the status bar does not sit indented
                    // on its own.
                    StatusBar(
                        modifier = Modifier.padding(start = if (showPlatformNavBar) 12.dp else 0.dp),
                        format = format,
                    )
                }
            }
        }
    }
}

/**
 * Shows a title above a centred message, separated by an 8dp gap; HomeGamesContent uses it for the
 * no-platforms and no-ROMs cases.
 */
@Composable
fun EmptyState(
    title: String,
    message: String,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first, so its alignment and horizontal padding apply before the
    // 48dp vertical padding added here.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 48.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = title,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleLarge,
        )
        Spacer(modifier = Modifier.height(8.dp))
        // The message is centre-aligned so long, wrapped text stays centred under the title, and
        // it uses the secondary onSurfaceVariant colour.
        Text(
            text = message,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
