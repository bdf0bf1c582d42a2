package com.obnelia.launcher.ui.home

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.ui.focus.FocusRequester

import com.obnelia.launcher.ui.home.gameoptions.safeRequestFocus

import kotlinx.coroutines.delay

internal suspend fun focusGridIndex(
    gridRequesterFor: (Int) -> FocusRequester,
    target: Int,
    gridState: LazyGridState,
) {
    val requester = gridRequesterFor(target)
    // Synchronous fast-path: focus is already attached if the cell is on screen.
    if (requester.safeRequestFocus()) return
    // Otherwise scroll to the cell, then retry a few times until LazyGrid attaches it.
    gridState.scrollToItem(target)
    // Four retries 16 ms apart give up after about 64 ms; failure is silent and focus stays put.
    repeat(4) {
        delay(16)
        if (requester.safeRequestFocus()) return
    }
}
