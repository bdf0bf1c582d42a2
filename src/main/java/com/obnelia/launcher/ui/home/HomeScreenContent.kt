/*
 * Collects the home screen's content inputs into one object and, when invoked inside composition,
 * passes them to HomeContentRenderer filling the maximum size. Plain values are fixed when the
 * object is built. The State and MutableState fields are read again on each invoke, so changes to
 * them reach the renderer on recomposition. The platform-browser display options are gathered into
 * one PlatformBrowserSettings before the call. The mutable holders are only read here, never
 * written.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.strategies.GameViewStrategy

/**
 * Every field is a val, so a changed plain value such as activeIndex or isInputBlocked needs a new
 * instance, while the State holders can change under an existing one.
 */
private class HomeScreenContent(
    private val contentState: HomeContentUiState,
    private val uiState: HomeUiState,
    private val viewSettings: HomeViewSettings,
    private val navigablePlatforms: List<PlatformWithDetails>,
    private val settingsState: SettingsUiState,
    private val browsingLevel: BrowsingLevel,
    private val platformTransition: PlatformTransitionState,
    private val animations: HomeAnimationValues,
    private val collectionTransition: CollectionTransitionState,
    private val collectionTransitionAnimations: CollectionTransitionAnimationValues,
    private val shouldUsePlatformOptionsFlipAnimation: Boolean,
    private val platformOptionsFlipState: PlatformOptionsFlipState,
    private val actions: HomeActions,
    private val strategy: GameViewStrategy,
    private val isInputBlocked: Boolean,
    private val suspendCoverSpin: Boolean,
    private val activeIndex: Int,
    private val contentCallbacks: ContentCallbacks,
    private val userCollections: List<UserCollection>,
    private val collectionGameCounts: Map<String, Int>,
    private val collectionPreviewGames: Map<String, List<GameTile>>,
    private val platformPreviewGames: Map<String, List<GameTile>>,
    private val platformLastPlayedGames: Map<String, GameTile>,
    private val selectedCollectionId: String?,
    private val selectedCollectionGames: List<GameTile>,
    private val browserTopPadding: State<Dp>,
    private val browserBottomPadding: State<Dp>,
    private val actionBarHeight: MutableState<Dp>,
    private val topBarHeight: MutableState<Dp>,
    private val showPlatformOptions: MutableState<Boolean>,
    private val isSlideRightPressed: MutableState<Boolean>,
    private val activeCollectionIndex: MutableIntState
) {
    // Has to be called from a composable context, because it reads Compose State values and emits
    // HomeContentRenderer.
    @Composable
    operator fun invoke() {
        // These locals only rename constructor fields and settings for the renderer call and add
        // no logic of their own.
        val viewModelState = contentState
        val platformId = uiState.currentPlatformId
        val settings = viewSettings
        val platforms = navigablePlatforms
        val enablePlatformBrowser = settingsState.enablePlatformBrowser
        val level = browsingLevel
        val transition = platformTransition
        val animatedAlpha = animations.platformBrowserAlpha
        val collectionTransitionState = collectionTransition
        val collectionAnimations = collectionTransitionAnimations
        // From here down to gridSize, the settings values are not passed as separate arguments but
        // are bundled into PlatformBrowserSettings.
        val assetUri = settingsState.globalPlatformBackgroundUri
        val globalBackground = settingsState.useGlobalBackgroundForAll
        val forcePlatformForeground = settingsState.platformSlidesForeground
        val showGamePreview = settingsState.showPlatformGamePreview
        val showLastPlayed = settingsState.showPlatformLastPlayed
        val showPlatformBg = settingsState.showPlatformBackground
        val platformCardShowBackground = settingsState.platformCardShowBackground
        val overlayForeground = settingsState.platformCardForeground
        val viewMode = settingsState.platformBrowserViewMode
        val gridSize = settingsState.platformBrowserGridConfig
        // Reading State.value in this composable subscribes it to both browser paddings, so a
        // padding change triggers recomposition with the new values.
        val bodyPaddingTop = browserTopPadding.value
        val bodyPaddingBottom = browserBottomPadding.value
        // The action bar height goes first and the bottom padding second, the same order as the
        // top spacer call below, and only the value field of the result reaches the renderer.
        val browserBottomSpacer = complementInsetDp(
            actionBarHeight.value,
            browserBottomPadding.value
        )
        val browserTopSpacer = complementInsetDp(
            topBarHeight.value,
            browserTopPadding.value
        )
        val showPlatformOpts = showPlatformOptions.value
        // The local shadows the constructor flag, so this. is needed to reach the property. The
        // flip animation is requested only while the options are showing and the flag is set, so
        // options shown with the flag false gives false.
        val shouldUsePlatformOptionsFlipAnimation =
            showPlatformOpts && this.shouldUsePlatformOptionsFlipAnimation
        // This tells whether a flip is running right now, which is separate from whether a flip
        // should be used at all.
        val flipAnimating = platformOptionsFlipState.isActive
        // Input is enabled exactly when it is not blocked, so isInputBlocked true passes false.
        // The slide-right label comes from the opposite side of the configured navigation buttons,
        // and the MutableState and MutableIntState holders are read by value here.
        HomeContentRenderer(
            viewModelState,
            platformId,
            settings,
            platforms,
            enablePlatformBrowser,
            level,
            transition,
            animatedAlpha,
            collectionTransitionState,
            collectionAnimations,
            PlatformBrowserSettings(
                assetUri,
                globalBackground,
                forcePlatformForeground,
                showGamePreview,
                showLastPlayed,
                showPlatformBg,
                platformCardShowBackground,
                overlayForeground,
                viewMode,
                gridSize,
                browserBottomSpacer.value,
                browserTopSpacer.value,
                shouldUsePlatformOptionsFlipAnimation,
                flipAnimating,
                bodyPaddingTop,
                bodyPaddingBottom
            ),
            actions,
            strategy,
            !isInputBlocked,
            suspendCoverSpin,
            activeIndex,
            contentCallbacks,
            userCollections,
            collectionGameCounts,
            collectionPreviewGames,
            platformPreviewGames,
            platformLastPlayedGames,
            isSlideRightPressed.value,
            settingsState.platformNavigationButtons.opposite.rightLabel,
            selectedCollectionId,
            selectedCollectionGames,
            activeCollectionIndex.intValue,
            activeIndex,
            Modifier.fillMaxSize()
        )
    }
}
