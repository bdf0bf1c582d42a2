/*
 * Three selection modes; each AndroidAppSelectionRequest carries one as its mode.
 */
package com.obnelia.launcher.ui.home

enum class AndroidAppSelectionMode {
    AndroidAppsAndShortcuts,

    PlatformAndroidLaunchTargets,

    PlatformShortcutsOnly,
}
