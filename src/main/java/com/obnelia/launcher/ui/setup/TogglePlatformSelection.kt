/*
 * Builds a handler that replaces the selection set with a new one: from {A}, toggling B gives {A,
 * B}; toggling A gives {}.
 */
package com.obnelia.launcher.ui.setup

import androidx.compose.runtime.MutableState
import com.obnelia.launcher.utils.PlatformDetector

fun TogglePlatformSelection(
    platform: PlatformDetector.DetectedPlatform,
    selectedPlatforms: MutableState<Set<PlatformDetector.DetectedPlatform>>,
): () -> Unit {
    return {
        selectedPlatforms.value =
            if (platform in selectedPlatforms.value) selectedPlatforms.value - platform
            else selectedPlatforms.value + platform
    }
}
