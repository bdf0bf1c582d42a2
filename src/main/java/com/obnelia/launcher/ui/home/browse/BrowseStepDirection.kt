/*
 * The four D-pad directions a Browse step can be asked for.
 */
package com.obnelia.launcher.ui.home.browse

enum class BrowseStepDirection {
    Up,
    Down,
    Left,
    Right,
}
