/*
 * Like the first-cover variant, but prefers the cover that last held focus.
 */
package com.obnelia.launcher.ui.home.gameoptions

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

internal fun requestLastOrFirstCoverFocus(
    firstCoverId: String?,
    coverFocusRequesters: Map<String, FocusRequester>,
    coverAddFocusRequester: FocusRequester,
    lastFocusedCoverId: MutableState<String?>
) {
    // A remembered cover wins over the first one. For example, last null and first "a" gives "a".
    // Only when both are null does focus go to the add button.
    val targetCoverId = lastFocusedCoverId.value ?: firstCoverId
    if (targetCoverId != null) {
        coverFocusRequesters[targetCoverId]?.let { coverFocusRequester ->
            safeRequestFocus(coverFocusRequester)
        }
    } else {
        safeRequestFocus(coverAddFocusRequester)
    }
}
