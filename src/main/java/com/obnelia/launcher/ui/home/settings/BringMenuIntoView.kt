package com.obnelia.launcher.ui.home.settings

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect

/** Scrolls so the anchor and the menu opened below it are visible; failures are ignored. */
private suspend fun bringMenuIntoView(
    requester: BringIntoViewRequester,
    gapPx: Int,
    estimatedMenuHeightPx: Int,
    anchorWidthPx: MutableState<Int>,
    anchorHeightPx: MutableState<Int>,
) {
    runCatching {
        val width = anchorWidthPx.value
        // The rectangle starts at the anchor's top-left and runs past it by the gap plus estimated
        // menu height, e.g. 48 + 8 + 200 = 256 px.
        val height = anchorHeightPx.value + gapPx + estimatedMenuHeightPx
        requester.bringIntoView(Rect(0f, 0f, width.toFloat(), height.toFloat()))
    }
}
