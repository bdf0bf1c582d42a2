package com.obnelia.launcher.ui.home.background

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.awaitCancellation

/**
 * Holds `true` only while its composition stays in the tree. When the host screen is
 * removed from composition, cancellation runs the `finally` block.
 */
internal suspend fun trackAnimatedBackgroundVisibility(
    isVisible: MutableState<Boolean>,
) {
    isVisible.value = true
    try {
        // Never returns normally, so only cancellation reaches the finally and resets the flag.
        awaitCancellation()
    } finally {
        isVisible.value = false
    }
}
