/*
 * Enumerates three shapes for settings controls: Pill, Tile and Circle.
 */
package com.obnelia.launcher.ui.modifiers

enum class SettingsControlShapeProfile {
    Pill,

    Tile,

    Circle
}
