package com.obnelia.launcher.ui.home.settings

/** Tabs inside the Controls settings group. */
enum class ControlsTab {
    /**
     * Reordering entries shifts the ordinals of any code relying on positions.
     */
    Controls,
    QuickActions
}
