/*
 * Emits the loaded overlay summary as a lazy list item and chooses which focus requesters it
 * receives.
 */
package com.obnelia.launcher.ui.home.retroachievements

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester

@Composable
internal fun LazyItemScope.OverlaySummaryItem(
    header: RetroAchievementsUiState.Header,
    latestUnlockClaimsDefaultFocus: Boolean,
    defaultFocusRequester: FocusRequester,
    firstId: Int?,
    firstTileOwnsDefaultFocus: Boolean,
    focusRequesters: Map<Int, FocusRequester>,
) {
    // firstFocusRequester gets defaultFocusRequester only when latestUnlockClaimsDefaultFocus is
    // set, otherwise null; requesterFor gets firstId both as the first id and as the target id.
    LoadedOverlaySummary(
        header = header,
        firstFocusRequester = if (latestUnlockClaimsDefaultFocus) defaultFocusRequester else null,
        firstAchievementFocusRequester = requesterFor(
            firstId,
            firstTileOwnsDefaultFocus,
            defaultFocusRequester,
            focusRequesters,
            firstId,
        ),
    )
}
