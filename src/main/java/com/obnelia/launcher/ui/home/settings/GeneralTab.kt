package com.obnelia.launcher.ui.home.settings

/** Tabs inside the General settings group. */
enum class GeneralTab {
    /**
     * General is declared first, so it has ordinal zero here.
     */
    General,
    Emulators,
    Backup
}
