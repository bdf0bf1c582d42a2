/*
 * Steps a tab index by delta within 0 to tabCount-1, returning 0 when there are no tabs; for
 * example, index 2 with delta 1 and 3 tabs stays at 2.
 */
package com.obnelia.launcher.ui.home.settings.navigation

object SettingsTabSwitchPolicy {
    fun move(
        currentIndex: Int,
        delta: Int,
        tabCount: Int,
    ): Int {
        if (tabCount <= 0) return 0
        return (currentIndex + delta).coerceIn(0, tabCount - 1)
    }
}
