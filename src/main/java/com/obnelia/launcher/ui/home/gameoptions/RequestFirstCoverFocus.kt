/*
 * Focuses the first cover's requester when a first cover id exists, and otherwise the add-cover
 * button.
 */
package com.obnelia.launcher.ui.home.gameoptions

import androidx.compose.ui.focus.FocusRequester

internal fun requestFirstCoverFocus(
    firstCoverId: String?,
    coverFocusRequesters: Map<String, FocusRequester>,
    coverAddFocusRequester: FocusRequester
) {
    if (firstCoverId != null) {
        // If the id has no entry in the map, nothing is focused; the add button is not used as a
        // fallback here.
        coverFocusRequesters[firstCoverId]?.let { firstCoverFocusRequester ->
            safeRequestFocus(firstCoverFocusRequester)
        }
    } else {
        safeRequestFocus(coverAddFocusRequester)
    }
}
