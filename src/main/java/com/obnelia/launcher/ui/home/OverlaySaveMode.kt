package com.obnelia.launcher.ui.home

/**
 * Whether an overlay save is written as a custom overlay or in place.
 */
internal enum class OverlaySaveMode(val savesAsCustom: Boolean) {
    /** Custom save, with a warning first. */
    SaveAsCustomWithWarning(true),

    /** Custom save with no warning. */
    SaveAsCustom(true),

    /** In-place save. */
    SaveInPlace(false),
}
