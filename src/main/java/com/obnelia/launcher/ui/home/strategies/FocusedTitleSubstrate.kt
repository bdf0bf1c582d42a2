package com.obnelia.launcher.ui.home.strategies

enum class FocusedTitleSubstrate {
    /** Always resolve as Dark-style. */
    PinnedDark,

    /** Resolve as the ambient theme. */
    ThemeFollowing,
}

/**
 * Callers that leave out the substrate get the pinned dark look.
 */
fun defaultFocusedTitleSubstrate(): FocusedTitleSubstrate = FocusedTitleSubstrate.PinnedDark
