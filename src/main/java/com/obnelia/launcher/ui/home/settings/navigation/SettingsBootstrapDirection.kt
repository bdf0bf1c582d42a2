/*
 * Lists the four directions: up, down, left and right.
 */
package com.obnelia.launcher.ui.home.settings.navigation

enum class SettingsBootstrapDirection {
    Up,
    Down,
    Left,
    Right,
}
