/*
 * Picks the platform editor tabs: system collections show only Setup and Appearance, while others
 * add Manage last.
 */
package com.obnelia.launcher.ui.home.settings

fun visiblePlatformEditorTabs(isSystemCollection: Boolean): List<PlatformEditorTab> = if (isSystemCollection) {
    listOf(PlatformEditorTab.Setup, PlatformEditorTab.Appearance)
} else {
    listOf(PlatformEditorTab.Setup, PlatformEditorTab.Appearance, PlatformEditorTab.Manage)
}
