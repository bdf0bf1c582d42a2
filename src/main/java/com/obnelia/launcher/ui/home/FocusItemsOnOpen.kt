package com.obnelia.launcher.ui.home

import android.view.View

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester

import com.obnelia.launcher.ui.home.gameoptions.safeRequestFocus

// Move focus from the sentinel into the dropdown's selected item once the
// content has a known size.
internal suspend fun focusItemsOnOpen(
    popupView: View,
    sentinelFocusRequester: FocusRequester,
    itemFocusRequesters: Array<FocusRequester>,
    selectedIndex: Int,
    containerFocusRequester: FocusRequester,
    contentWidthPx: MutableState<Int>,
    contentHeightPx: MutableState<Int>,
    focusManager: FocusManager,
) {
    // Zero in either size means unmeasured content; nothing is focused, so the caller must run
    // this again once both are set.
    if (contentWidthPx.value == 0 || contentHeightPx.value == 0) {
        return
    }
    // Pin focus to the popup view itself.
    popupView.requestFocus()
    popupView.requestFocusFromTouch()

    safeRequestFocus(sentinelFocusRequester)
    // Wait three frames before requesting the selected item's focus
    repeat(3) {
        withFrameNanos { }
    }
    // selectedIndex must be a valid index into itemFocusRequesters, or this throws.
    if (safeRequestFocus(itemFocusRequesters[selectedIndex])) return

    // Fallback: focus the container, then move focus down until the selected
    // item accepts focus
    safeRequestFocus(containerFocusRequester)
    // Gives up after eight Down moves, one frame apart.
    repeat(8) {
        focusManager.moveFocus(FocusDirection.Down)
        withFrameNanos { }
        if (safeRequestFocus(itemFocusRequesters[selectedIndex])) return
    }
}
