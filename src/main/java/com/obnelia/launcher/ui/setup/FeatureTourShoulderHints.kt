/*
 * Holds two shoulder button pairs, one for browsing and one for quick scrolling.
 */
package com.obnelia.launcher.ui.setup

import com.obnelia.launcher.input.PlatformNavigationButtons

data class FeatureTourShoulderHints(
    val browsingPair: PlatformNavigationButtons,
    val quickScrollPair: PlatformNavigationButtons
)
