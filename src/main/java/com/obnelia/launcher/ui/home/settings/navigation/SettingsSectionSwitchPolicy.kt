/*
 * Steps the selected settings section by delta through an ordered list, clamping at both ends
 * instead of wrapping.
 */
package com.obnelia.launcher.ui.home.settings.navigation

import com.obnelia.launcher.ui.home.settings.SettingsSection

object SettingsSectionSwitchPolicy {
    fun move(
        current: SettingsSection,
        delta: Int,
        sections: List<SettingsSection> = SettingsSection.entries,
    ): SettingsSection {
        if (sections.isEmpty()) return current
        // A section missing from the list counts as index 0, so delta 1 returns the second entry.
        val currentIndex = sections.indexOf(current).coerceAtLeast(0)
        val nextIndex = (currentIndex + delta).coerceIn(0, sections.lastIndex)
        return sections[nextIndex]
    }
}
