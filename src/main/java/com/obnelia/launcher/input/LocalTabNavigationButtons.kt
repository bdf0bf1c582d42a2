/*
 * A composition local that gives the tab navigation button scheme, with L2R2 when no provider sets
 * one.
 */
package com.obnelia.launcher.input

import androidx.compose.runtime.staticCompositionLocalOf

val LocalTabNavigationButtons = staticCompositionLocalOf {
    SettingsTabNavigationButtons.L2R2
}
