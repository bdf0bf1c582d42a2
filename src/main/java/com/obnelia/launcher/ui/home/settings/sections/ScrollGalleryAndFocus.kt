/*
 * Jumps the gallery list to its first item without animation, then requests focus.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester
import com.obnelia.launcher.ui.home.gameoptions.safeRequestFocus

private suspend fun scrollGalleryAndFocus(
    galleryListState: LazyListState,
    galleryFocus: FocusRequester,
) {
    // This suspends until the jump completes, so the focus request comes after it.
    galleryListState.scrollToItem(0)
    galleryFocus.safeRequestFocus()
}
