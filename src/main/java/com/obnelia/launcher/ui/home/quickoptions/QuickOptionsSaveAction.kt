package com.obnelia.launcher.ui.home.quickoptions

/**
 * What the Save action did with the save-target prompt.
 */
internal enum class QuickOptionsSaveAction {
    /** Nothing was saved. */
    None,

    /** Saved for the current platform. */
    ForPlatform,

    /** Saved for all platforms. */
    ForAllPlatforms,
}
