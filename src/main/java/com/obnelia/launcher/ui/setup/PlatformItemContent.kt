/*
 * Builds the grid item lambda that draws one detected platform, reading its checked state from the
 * shared selection set.
 */
package com.obnelia.launcher.ui.setup

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.obnelia.launcher.utils.PlatformDetector

fun PlatformItemContent(
    isLibraryScaffold: Boolean,
    selectedPlatforms: MutableState<Set<PlatformDetector.DetectedPlatform>>,
    firstItemFocusRequester: FocusRequester,
    items: List<Any?>,
): @Composable LazyGridItemScope.(Int) -> Unit {
    return { index ->
        val platform = items[index] as PlatformDetector.DetectedPlatform
        val isChecked = platform in selectedPlatforms.value
        // Remembered per platform, so the toggle lambda survives recomposition and is rebuilt only
        // when the platform changes.
        val onToggle = remember(platform) {
            TogglePlatformSelection(
                platform,
                selectedPlatforms,
            )
        }
        // Only index 0 gets the focus requester.
        PlatformItem(
            platform,
            isChecked,
            onToggle,
            if (index == 0) firstItemFocusRequester else null,
            !isLibraryScaffold,
        )
    }
}
