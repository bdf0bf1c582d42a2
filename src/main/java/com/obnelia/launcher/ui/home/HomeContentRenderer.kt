package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.collections.CollectionTransitionOverlay
import com.obnelia.launcher.ui.home.collections.CollectionsListView
import com.obnelia.launcher.ui.home.strategies.GameViewStrategy

/**
 * The home screen's main area: the platform browser while browsing platforms (when the browser is
 * enabled), the collections list on the collections platform while no collection is open,
 * otherwise the games of the browsed platform or of the open collection through the view
 * strategy, with the entered collection's card flying over them. Every interaction goes out
 * through [callbacks]. Parameters are positional for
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
    val showCollectionsList = platformId != null && SystemCollections.isCollectionsPlatform(platformId) &&
        selectedCollectionId == null
    var containerBounds by remember { mutableStateOf<Rect?>(null) }
    Box(modifier = modifier.onGloballyPositioned { containerBounds = it.boundsInRoot() }) {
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
                modifier = Modifier.padding(top = browserSettings.contentTopPadding, bottom = browserSettings.contentBottomPadding),
            )
        } else if (showCollectionsList) {
            CollectionsListView(
                collections = userCollections,
                collectionGameCounts = collectionGameCounts,
                collectionPreviewGames = collectionPreviewGames,
                activeIndex = activeCollectionIndex,
                hiddenCollectionId = collectionTransition.enteringCollectionId,
                onActiveIndexChanged = callbacks.onActiveCollectionIndexChanged,
                onCollectionSelected = callbacks.onCollectionSelected,
                onCreateCollection = callbacks.onCreateCollection,
                onActiveCardBoundsChanged = callbacks.onActiveCollectionBoundsChanged,
                overlayTopPadding = viewSettings.overlayTopInsetDp,
                overlayBottomPadding = viewSettings.overlayBottomInsetDp,
                modifier = Modifier.graphicsLayer {
                    alpha = collectionAnimations.gridAlpha.value
                    scaleX = collectionAnimations.gridScale.value
                    scaleY = collectionAnimations.gridScale.value
                },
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
                    // An open collection's games fade and scale in and out with its transition.
                    val collectionAlpha = if (selectedCollectionId != null) collectionAnimations.gamesAlpha.value else 1f
                    val collectionScale = if (selectedCollectionId != null) collectionAnimations.gamesScale.value else 1f
                    alpha = viewSettings.contentAlpha.value * collectionAlpha
                    scaleX = viewSettings.contentScale.value * collectionScale
                    scaleY = viewSettings.contentScale.value * collectionScale
                },
                onBackPressed = callbacks.onLoadMoreGames,
                onSwipeNext = callbacks.onGamePlatformSwipeNext,
                onSwipePrevious = callbacks.onGamePlatformSwipePrevious,
            )
        }
        // The entered collection's card flies from its slot in the list to the centre and fades;
        // the enter transition ends when it has faded out.
        val enteringCollection = userCollections.firstOrNull { it.id == collectionTransition.enteringCollectionId }
        if (!showBrowser && collectionTransition.isEntering && enteringCollection != null) {
            CollectionTransitionOverlay(
                collection = enteringCollection,
                gameCount = collectionGameCounts[enteringCollection.id] ?: 0,
                previewGames = collectionPreviewGames[enteringCollection.id].orEmpty(),
                sourceBounds = collectionTransition.sourceBounds,
                containerBounds = containerBounds,
                progress = collectionAnimations.cardProgress,
                scale = collectionAnimations.cardScale,
                alpha = collectionAnimations.cardAlpha,
                isAnimating = collectionTransition.isEntering,
                onAnimationComplete = collectionTransition::onEnterComplete,
            )
        }
    }
}
