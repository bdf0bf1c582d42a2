/*
 * Builds the home screen's gamepad action bar, which slides and fades with an animation state and
 * reports its measured height back to the caller. HoistedActionBar uses caller-supplied view-mode
 * handles or remembers its own, then keeps the one that fits the current mode. It puts an optional
 * back action before the primary actions and an optional edit action before the system actions,
 * and picks a center slot. rememberActionBarCenterSlot prefers a collection header, then a game
 * counter, then a platform count label. While the counter has no games, it keeps showing the last
 * slot.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.node.Ref
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundEvent
import com.obnelia.launcher.ui.home.strategies.GameCounter

/**
 * onMeasured is called on each global placement with the bar's height converted from pixels to Dp.
 * This includes placements caused by the offset animation.
 */
@Composable
internal fun HoistedActionBar(
    viewConfig: ActionBarViewConfig,
    animationState: ActionBarAnimationState,
    gameMode: Boolean,
    gameSelectorEnabled: Boolean = true,
    platformMode: Boolean,
    platformBrowserConfig: PlatformBrowserActionConfig,
    showBackAction: Boolean,
    activeIndex: Int,
    totalGameCount: Int,
    showGameCounter: Boolean = true,
    showCollectionActions: Boolean,
    onOpenCollection: () -> Unit,
    swapScreensLabel: Int = R.string.action_swap_screens,
    startBinding: com.obnelia.launcher.input.LauncherButtonBinding = com.obnelia.launcher.input.LauncherButtonBinding.Start,
    yBinding: com.obnelia.launcher.input.LauncherButtonBinding = com.obnelia.launcher.input.LauncherButtonBinding.Y,
    secondaryBinding: com.obnelia.launcher.input.LauncherButtonBinding? = null,
    onSecondaryAction: (() -> Unit)? = null,
    collectionName: String? = null,
    collectionGameCount: Int = 0,
    showEditCollection: Boolean = false,
    onEditCollection: (() -> Unit)? = null,
    gameViewModeKey: String? = null,
    platformViewModeKey: String? = null,
    showCenterIndicator: Boolean = false,
    gameViewModeHandle: ViewModeActionHandle? = null,
    platformViewModeHandle: ViewModeActionHandle? = null,
    gameAction: GamepadAction? = null,
    platformAction: GamepadAction? = null,
    platformGameCountLabel: String? = null,
    actions: HomeActions,
    onBackPressed: () -> Unit,
    onMeasured: (Dp) -> Unit,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    // A handle is remembered only when the caller passes none. Its selector is enabled only when
    // both gameMode and gameSelectorEnabled are true.
    val effectiveGameViewModeHandle = gameViewModeHandle ?: rememberGameViewModeActionHandle(
        config = GameViewModeSelectorConfig(
            gameViewMode = viewConfig.gameViewMode,
            carouselConfig = viewConfig.carouselConfig,
            gridConfig = viewConfig.gridConfig,
            listConfig = viewConfig.listConfig,
        ),
        actions = actions,
        gameSelectorEnabled = gameMode && gameSelectorEnabled,
        gameViewModeKey = gameViewModeKey,
        platformViewModeKey = platformViewModeKey,
        showCenterIndicator = showCenterIndicator,
    )
    // The fallback platform handle copies every field of platformBrowserConfig and is marked
    // active only in platformMode.
    val effectivePlatformViewModeHandle = platformViewModeHandle ?: rememberPlatformBrowserViewModeActionHandle(
        config = PlatformBrowserViewModeSelectorConfig(
            viewMode = platformBrowserConfig.viewMode,
            gridConfig = platformBrowserConfig.gridConfig,
            showBackground = platformBrowserConfig.showBackground,
            foreground = platformBrowserConfig.foreground,
            slidesForeground = platformBrowserConfig.slidesForeground,
            showPlatformGameCount = platformBrowserConfig.showPlatformGameCount,
            showPlatformRandomButton = platformBrowserConfig.showPlatformRandomButton,
            showPlatformGamePreview = platformBrowserConfig.showPlatformGamePreview,
            showPlatformLastPlayed = platformBrowserConfig.showPlatformLastPlayed,
        ),
        actions = actions,
        platformBrowserActive = platformMode,
    )
    // The game handle wins over the platform handle. For example, gameMode true,
    // gameSelectorEnabled false and platformMode true picks the platform handle. With neither
    // mode, the result is null, which drops both the view-mode action and the navigation indicator
    // callback.
    val activeViewModeHandle = if (gameMode && gameSelectorEnabled) {
        effectiveGameViewModeHandle
    } else if (platformMode) {
        effectivePlatformViewModeHandle
    } else {
        null
    }
    // The returned pair is split into the primary and system groups. Only the active handle's
    // action becomes the view-mode button.
    val (primaryActions, systemActions) = rememberDefaultGamepadActions(
        onToggleSettings = { actions.onOpenSettings() },
        onOpenFavorites = actions.onOpenFavorites,
        onToggleAppDrawer = actions.onOpenAppDrawer,
        startBinding = startBinding,
        yBinding = yBinding,
        viewModeAction = activeViewModeHandle?.action,
        gameAction = gameAction,
        platformAction = platformAction,
        showCollectionActions = showCollectionActions,
        onOpenCollection = onOpenCollection,
        swapScreensLabel = swapScreensLabel,
        secondaryBinding = secondaryBinding,
        onSecondaryAction = onSecondaryAction,
    )
    // The back action is remembered only while showBackAction is true and is paired with
    // SoundEvent.PlatformExit.
    val withBackAction = primaryActions.prependAction(
        if (showBackAction) {
            rememberBackAction(
                onClick = onBackPressed,
                back = SoundEvent.PlatformExit,
            )
        } else {
            null
        },
    )
    // The edit action needs all three: showEditCollection, a non-null callback and gameMode. It
    // goes at the front of the system group.
    val withEditOnLeft = systemActions.prependAction(
        if (showEditCollection && onEditCollection != null && gameMode) {
            rememberEditCollectionAction(onEditCollection)
        } else {
            null
        },
    )
    // A wide center is only requested in game mode without the edit action. So gameMode with
    // showEditCollection true disables both the collection header and the game counter.
    val centerNeedsWideLayout = gameMode && !showEditCollection
    val showCollectionCenter = centerNeedsWideLayout && collectionName != null
    val centerSlot = rememberActionBarCenterSlot(
        centerNeedsWideLayout = centerNeedsWideLayout,
        showGameCounter = showGameCounter,
        showCollectionCenter = showCollectionCenter,
        collectionName = collectionName,
        collectionGameCount = collectionGameCount,
        activeIndex = activeIndex,
        totalGameCount = totalGameCount,
        platformGameCountLabel = platformGameCountLabel,
    )
    // Offset is read inside the offset lambda and alpha inside graphicsLayer, so animation frames
    // change layout and drawing without recomposing this function.
    GamepadActionBar(
        primaryActions = withBackAction,
        systemActions = withEditOnLeft,
        hoisted = true,
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = HomeLayoutDefaults.screenHorizontalPadding)
            .offset { IntOffset(0, animationState.offsetY.value.roundToPx()) }
            .graphicsLayer { alpha = animationState.alpha.value }
            .onGloballyPositioned { coords ->
                onMeasured(with(density) { coords.size.height.toDp() })
            },
        navigationIndicatorCell = activeViewModeHandle?.onButtonPositioned,
        preferWideCenter = com.obnelia.launcher.ui.home.centerNeedsWideLayout(showEditCollection, showCollectionCenter),
        centerSlot = centerSlot,
    )
}

@Composable
private fun rememberActionBarCenterSlot(
    centerNeedsWideLayout: Boolean,
    showGameCounter: Boolean,
    showCollectionCenter: Boolean,
    collectionName: String?,
    collectionGameCount: Int,
    activeIndex: Int,
    totalGameCount: Int,
    platformGameCountLabel: String?,
): ActionBarCenterSlot? {
    // This is used only to decide whether the previous slot should be held, not to build the slot.
    val wantsGameCounter = centerNeedsWideLayout && showGameCounter
    // The first matching branch wins. For example, a collection name in wide game mode shows the
    // collection even if a platform label is also given.
    val centerSlot: ActionBarCenterSlot? = when {
        showCollectionCenter -> {
            ActionBarCenterSlot(key = "center.collection") {
                // showCollectionCenter is only true when the caller has a non-null collectionName,
                // so this check throws only if that link is broken.
                val name = requireNotNull(collectionName) { "showCollectionCenter implies a collection name" }
                CollectionCenterContent(
                    collectionName = name,
                    count = collectionGameCount)
            }
        }

        // centerNeedsWideLayout is passed as isGamesCenter; the decision itself is delegated to
        // showsGameCounter.
        showsGameCounter(
            isGamesCenter = centerNeedsWideLayout,
            showGameCounter = showGameCounter,
            totalGameCount = totalGameCount) -> ActionBarCenterSlot(key = "center.gameCounter") {
            GameCounter(
                activeIndex = activeIndex,
                totalGameCount = totalGameCount,
                textAlign = TextAlign.Center,
                style = null,
                animateChanges = false,
            )
        }

        // Reached when neither the collection nor the counter applies, including outside game
        // mode.
        platformGameCountLabel != null -> ActionBarCenterSlot(key = "center.platformGameCount") {
            PlatformGameCountCenterContent(text = platformGameCountLabel)
        }

        else -> null
    }
    // The Ref lives across recompositions through remember. Writing to it does not trigger a
    // recomposition.
    val lastNonEmptyCenter = remember { Ref<ActionBarCenterSlot>() }
    // While the game counter has no games to count, keep showing the previous center slot.
    val centerRevealing = wantsGameCounter &&
        !showCollectionCenter &&
        totalGameCount <= 0
    // For example, counter wanted and totalGameCount 0 returns the last slot, which is null on
    // first composition. When totalGameCount becomes 5, centerSlot is used again.
    val stableCenterSlot = if (centerRevealing) lastNonEmptyCenter.value else centerSlot
    // The write happens only after a successful composition, so an abandoned composition cannot
    // replace the held slot. During reveal, it stores back the same held value.
    SideEffect { lastNonEmptyCenter.value = stableCenterSlot }
    return stableCenterSlot
}
