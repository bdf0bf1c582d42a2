package com.obnelia.launcher.ui.home.strategies

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState

/** Marks [userDragged] whenever the user starts dragging the pager. */
internal suspend fun trackDragInteractions(pagerState: PagerState, userDragged: MutableState<Boolean>) {
    // Suspends while collecting, so each new drag start sets the flag again.
    pagerState.interactionSource.interactions.collect(ContentDragStateCollector(userDragged))
}
