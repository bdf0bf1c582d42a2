/*
 * Suspends to restore focus inside the overlay, preferring the metadata scrape button for games
 * with missing metadata and otherwise the info tab.
 */
package com.obnelia.launcher.ui.home.gameoptions

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester

internal suspend fun restoreMetadataOrInfoFocus(
    overlayFocusRestoreToken: Int,
    overlayHasFocus: Boolean,
    isCollectionsDropdownExpanded: MutableState<Boolean>,
    latestOverlayHasFocus: State<Boolean>,
    state: GameOptionsUiState,
    metadataScrapeButtonFocusRequester: FocusRequester,
    infoTabFocusRequester: FocusRequester
) {
    // Skips the restore for a non-positive token, when the overlay already has focus, or while the
    // collections dropdown is expanded.
    if (overlayFocusRestoreToken <= 0) return
    if (overlayHasFocus) return
    if (isCollectionsDropdownExpanded.value) return

    // Passes a live reader of overlay focus, the preferred request, and the info tab as the
    // fallback lambda.
    restoreOverlayFocusWithFallback(
        { latestOverlayHasFocus.value },
        {
            if (state.game.hasMissingMetadata) {
                safeRequestFocus(metadataScrapeButtonFocusRequester)
            } else {
                safeRequestFocus(infoTabFocusRequester)
            }
        },
        { safeRequestFocus(infoTabFocusRequester) }
    )
}
