package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.strategies.GameViewStrategy

/**
 * The home screen's main area: the platform browser while browsing platforms (when the browser is
 * enabled), otherwise the games of the browsed platform or of the open collection through the
 * view strategy. Every interaction goes out through [callbacks]. Parameters are positional for
 * HomeScreenContent, so their order is part of the contract.
 */
@Suppress("LongParameterList", "UNUSED_PARAMETER")
@Composable
internal fun HomeContentRenderer(
    contentState: HomeContentUiState,
    platformId: String?,
    viewSettings: HomeViewSettings,
    platforms: List<PlatformWithDetails>,
    enablePlatformBrowser: Boolean,
    browsingLevel: BrowsingLevel,
    platformTransition: PlatformTransitionState,
    platformBrowserAlpha: State<Float>,
    collectionTransition: CollectionTransitionState,
    collectionAnimations: CollectionTransitionAnimationValues,
    browserSettings: PlatformBrowserSettings,
    actions: HomeActions,
    strategy: GameViewStrategy,
    isInputEnabled: Boolean,
    suspendCoverSpin: Boolean,
    activeIndex: Int,
    callbacks: ContentCallbacks,
    userCollections: List<UserCollection>,
    collectionGameCounts: Map<String, Int>,
    collectionPreviewGames: Map<String, List<GameTile>>,
    platformPreviewGames: Map<String, List<GameTile>>,
    platformLastPlayedGames: Map<String, GameTile>,
    isSlideRightPressed: Boolean,
    playHintLabel: String,
    selectedCollectionId: String?,
    selectedCollectionGames: List<GameTile>,
    activeCollectionIndex: Int,
    collectionGameIndex: Int,
    modifier: Modifier = Modifier,
) {
    val showBrowser = enablePlatformBrowser && browsingLevel == BrowsingLevel.Platforms
    Box(modifier = modifier) {
        if (showBrowser) {
            // The browser's own parameter names are positional stand-ins; see
            // HomePlatformBrowserContent for what each one carries.
            HomePlatformBrowserContent(
                contentState = contentState,
                isInteractive = platformTransition.isEntering,
                isAnimating = platformTransition.isExiting,
                onDisplayIndexChanged = callbacks.onPlatformDisplayIndexChanged,
                onPlatformSelected = callbacks.onPlatformSelected,
                onEnterPlatform = callbacks.onEnterPlatform,
                onPlatformBoundsChanged = callbacks.onOpenPlatformOptions,
                reorderHandle = callbacks.platformReorderHandle,
                onReorderEnd = callbacks.onPlatformBrowserAnimationComplete,
                onGameFocusChanged = callbacks.onLaunchGame,
                onGameBoundsChanged = callbacks.onStartLaunchAnimation,
                onPlatformRectChanged = callbacks.onLastPlayedCardPositioned,
                onScrollProgressChanged = { provider ->
                    callbacks.onLastPlayedSpinRotationChanged(provider?.let { p -> { p() } })
                },
                onReorderModeChanged = callbacks.onActiveSlideShowsLastPlayed,
                focusedGameId = contentState.animatingGameId,
                slideAlpha = platformBrowserAlpha,
                gamesByPlatform = platformPreviewGames,
                lastGameByPlatform = platformLastPlayedGames,
                isDetailsVisible = isSlideRightPressed,
                scrollAnchorId = playHintLabel,
                animatingPlatformId = browserSettings.globalPlatformBackgroundUri,
                isHighlighted = browserSettings.useGlobalBackgroundForAll,
                cardForeground = browserSettings.slidesForeground,
                showGameCover = browserSettings.showPlatformGamePreview,
                isFocusLocked = browserSettings.showPlatformLastPlayed,
                showPlatformTitles = browserSettings.showPlatformBackground,
                isReorderDisabled = !isInputEnabled,
                isSelectionEnabled = suspendCoverSpin,
                showGameCount = browserSettings.showBackground,
                gridCardForeground = browserSettings.foreground,
                viewMode = browserSettings.viewMode,
                gridConfig = browserSettings.gridConfig,
                headerHeight = browserSettings.overlayBottomInsetDp,
                footerHeight = browserSettings.overlayTopInsetDp,
                isCompact = browserSettings.captureActiveCardFrameSnapshot,
                isOverlayVisible = browserSettings.hideActiveCard,
                onContentRectChanged = callbacks.onActivePlatformCardBoundsChanged,
                onCardFrameChanged = callbacks.onActivePlatformCardFrameSnapshotChanged,
            )
        } else {
            val games = if (selectedCollectionId != null) selectedCollectionGames else contentState.games
            val gamesState = if (selectedCollectionId != null) {
                contentState.copy(games = games, activeGameIndex = collectionGameIndex, totalGameCount = games.size)
            } else {
                contentState
            }
            HomeGamesContent(
                contentState = gamesState,
                viewSettings = viewSettings,
                actions = actions,
                strategy = strategy,
                onGameFocused = if (selectedCollectionId != null) {
                    callbacks.onCollectionGameIndexChanged
                } else {
                    callbacks.onGameFocused
                },
                isFocused = isInputEnabled,
                isLaunchAnimating = suspendCoverSpin,
                onLaunchGame = callbacks.onLaunchGame,
                onStartLaunchAnimation = callbacks.onStartLaunchAnimation,
                modifier = Modifier.graphicsLayer {
                    alpha = viewSettings.contentAlpha.value
                    scaleX = viewSettings.contentScale.value
                    scaleY = viewSettings.contentScale.value
                },
                onBackPressed = callbacks.onLoadMoreGames,
                onSwipeNext = callbacks.onGamePlatformSwipeNext,
                onSwipePrevious = callbacks.onGamePlatformSwipePrevious,
            )
        }
    }
}
