package com.obnelia.launcher.ui.home.browse

/** What ended a held run. */
enum class RunEndReason {
    /** The key was released. */
    KeyUp,
    /** The watchdog ended the run. */
    Watchdog,
}
