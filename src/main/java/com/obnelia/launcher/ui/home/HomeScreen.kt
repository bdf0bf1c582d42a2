package com.obnelia.launcher.ui.home

import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.reorder.PlatformReorderLogic

private fun handleGamePlatformSwipe(
    activeCollectionId: String?,
    selectedPlatformIndex: Int,
    platforms: List<PlatformWithDetails>,
    swipeBlocked: Boolean,
    topLevel: BrowsingLevel,
    launchAnimationState: LaunchAnimationState,
    platformTransition: PlatformTransitionState,
    collectionTransition: CollectionTransitionState,
    actions: HomeActions,
    collectionVisible: MutableState<Boolean>,
    homeState: HomeScreenState,
    settings: SettingsUiState,
    soundManager: SoundManager,
    searchFocusRequester: FocusRequester,
    direction: GamePlatformSwipeDirection
) {
    if (!canHandleGamePlatformSwipe(swipeBlocked, topLevel, platforms, launchAnimationState, platformTransition, collectionTransition)) return
    // Swiping to another platform leaves an open collection without its exit animation
    if (activeCollectionId != null) exitCollectionImmediate(actions, collectionTransition, collectionVisible)
    val newIndex = when (direction) {
        GamePlatformSwipeDirection.Previous -> PlatformSelectionHelper.previousIndex(selectedPlatformIndex, platforms.size)
        GamePlatformSwipeDirection.Next -> PlatformSelectionHelper.nextIndex(selectedPlatformIndex, platforms.size)
    }
    updatePlatformSelection(
        platforms, homeState, topLevel, actions, settings, soundManager, searchFocusRequester, newIndex,
        playSound = true,
        skipPlatformLoading = true
    )
}

internal fun commitPlatformReorder(homeState: HomeScreenState, settings: SettingsUiState, actions: HomeActions) {
    // Consuming the dirty flag first means an unchanged or already committed order sends nothing.
    if (!homeState.consumePlatformReorderDirty()) return
    val workingOrder = homeState.platformReorderWorkingOrder ?: return
    // Platforms are put in their stored order so that the merge slots the working order into the
    // full list and keeps the positions of platforms missing from it.
    val fullOrder = settings.platforms.sortedBy { it.platform.order }.map { it.platform.id }
    actions.platform.onReorderPlatforms(PlatformReorderLogic.mergeVisibleOrderIntoFull(fullOrder, workingOrder))
}

internal fun exitPlatformReorder(
    homeState: HomeScreenState,
    view: View,
    soundManager: SoundManager,
    settings: SettingsUiState,
    actions: HomeActions,
    silent: Boolean = false
) {
    if (!homeState.isPlatformReorderActive) return
    // The commit runs before deactivation, while the reorder session is still active.
    commitPlatformReorder(homeState, settings, actions)
    homeState.deactivatePlatformReorder()
    if (!silent) {
        view.performHapticFeedback(HapticFeedbackConstants.CONFIRM)
        soundManager.playBackSound()
    }
}

private fun pickUpPlatformForReorder(
    reorderBlocked: Boolean,
    platformTransition: PlatformTransitionState,
    homeState: HomeScreenState,
    platforms: List<PlatformWithDetails>,
    soundManager: SoundManager,
    view: View,
    topLevel: BrowsingLevel,
    actions: HomeActions,
    settings: SettingsUiState,
    searchFocusRequester: FocusRequester,
    index: Int
): Boolean {
    // Returns false without any feedback while reorder is blocked or a platform transition is
    // animating.
    if (reorderBlocked || platformTransition.isEntering || platformTransition.isExiting) return false
    // Only the first pick-up starts a session from the current ids. Later pick-ups keep the
    // working order that is already in progress.
    if (!homeState.isPlatformReorderActive) {
        homeState.startPlatformReorder(platforms.map { it.platform.id })
        soundManager.playSelectionSound()
    }
    view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
    updatePlatformSelection(platforms, homeState, topLevel, actions, settings, soundManager, searchFocusRequester, index)
    return true
}

private fun movePlatformForReorder(
    platforms: List<PlatformWithDetails>,
    homeState: HomeScreenState,
    soundManager: SoundManager,
    fromIndex: Int,
    toIndex: Int
) {
    // The id is read from the list as it was before the move, so the selection can follow the
    // moved platform to its new index.
    val id = platforms.getOrNull(fromIndex)?.platform?.id ?: return
    // The selection update and sound happen only when the move is accepted.
    if (homeState.applyPlatformReorderMove(fromIndex, toIndex)) {
        homeState.updatePlatformDirect(toIndex, id)
        soundManager.playPlatformSwitchSound()
    }
}
