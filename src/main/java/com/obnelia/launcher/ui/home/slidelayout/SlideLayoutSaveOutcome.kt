package com.obnelia.launcher.ui.home.slidelayout

/** What saving a layout does. */
enum class SlideLayoutSaveOutcome {
    Write,

    Delete,

    /**
     * Saving neither writes nor deletes anything.
     */
    Nothing,
}
