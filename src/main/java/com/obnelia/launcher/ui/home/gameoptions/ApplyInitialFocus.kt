/*
 * Chooses where focus lands when initial focus is requested: the metadata scrape button if the
 * game has missing metadata, otherwise the info tab.
 */
package com.obnelia.launcher.ui.home.gameoptions

import androidx.compose.ui.focus.FocusRequester

internal fun applyInitialFocus(
    requestInitialFocus: Boolean,
    state: GameOptionsUiState,
    metadataScrapeButtonFocusRequester: FocusRequester,
    infoTabFocusRequester: FocusRequester
) {
    // If the caller does not ask for initial focus, focus is left where it is.
    if (!requestInitialFocus) return

    if (state.game.hasMissingMetadata) {
        safeRequestFocus(metadataScrapeButtonFocusRequester)
    } else {
        safeRequestFocus(infoTabFocusRequester)
    }
}
