package com.obnelia.launcher.ui.home.settings

/** Tabs inside the Platform Editor. */
enum class PlatformEditorTab {
    /**
     * Setup is declared first, so it has ordinal zero and leads entries.
     */
    Setup,
    Appearance,
    Manage
}
