package com.obnelia.launcher.ui.home.slidelayout.editor

/** Which screen wall the bar is docked against. */
enum class EditorBarDock {
    /**
     * Declaration order sets each value's ordinal: Bottom is 0, Top 1.
     */
    Bottom,
    Top,
}
