/*
 * Names the three launcher actions that a feature tour hint can point to.
 */
package com.obnelia.launcher.ui.setup

enum class FeatureTourLauncherAction {
    Settings,
    AppDrawer,
    VirtualScreen
}
