package com.obnelia.launcher.ui.home.background

/** Display target for background media. */
internal enum class BackgroundMediaDisplayTarget {
    /**
     * Both means media on both primary and secondary displays.
     */
    Both,
    PrimaryOnly,
    SecondaryOnly,
}
